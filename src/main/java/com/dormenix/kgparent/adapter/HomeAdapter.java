/*
 * Drives a RecyclerView home feed whose rows are a mixed List<Object>. getItemViewType maps each
 * item's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the rows that carry data. The task helpers edit the shared list at fixed
 * positions: they expect a no-background title at index 3 with task rows from index 4, and they
 * report each edit through matching notify calls. The feature holder builds a nested
 * FutureAdapter, and calls about class-update counts and hideBabyOnline are forwarded to it. Click
 * listeners open image, video, share and web pages, or pass like, post and reply events to the
 * AdmirClickListener given at construction.
 */
package com.dormenix.kgparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.bean.DymicAdmirListModule;
import com.dormenix.kgparent.bean.DymicAdmirModule;
import com.dormenix.kgparent.bean.DymicEmptyModule;
import com.dormenix.kgparent.bean.DymicPicModule;
import com.dormenix.kgparent.bean.FeatureModule;
import com.dormenix.kgparent.bean.HomeInfo;
import com.dormenix.kgparent.bean.NoticeModule;
import com.dormenix.kgparent.bean.SpaceLineModule;
import com.dormenix.kgparent.bean.SpaceModule;
import com.dormenix.kgparent.bean.SpaceWhiteModule;
import com.dormenix.kgparent.bean.TitleModule;
import com.dormenix.kgparent.bean.TitleNoBGModule;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.fragment.ImgViewDiaglog;
import com.dormenix.kgparent.fragment.ShareDialog;
import com.dormenix.kgparent.fragment.VideoBrowserFragment;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType. TYPE_NOTICE has no branch in onCreateViewHolder,
     * so notice items fall to the final else and get the plain space layout, as does any unmatched
     * class.
     */
    private static final int TYPE_BANNER = 0x0;
    private static final int TYPE_FEATURE = 0x1;

    private Context mContext;
    /**
     * Holds the caller's own list, assigned by reference in setItems. The task and reply helpers
     * add and remove on it in place, so the caller's list and any positions it keeps change along
     * with it. It is null until setItems runs, and getItemCount then reports 0.
     */
    private List<Object> mItems;
    private static final int TYPE_SPACE = 0x2;
    private static final int TYPE_NOTICE = 0x3;
    private static final int TYPE_TASK = 0x4;
    private static final int TYPE_TITLE = 0x5;
    private static final int TYPE_DYMIC = 0x6;
    private static final int TYPE_DYMIC_EMPTY = 0x7;
    private static final int TYPE_DYMIC_PIC = 0x8;
    private static final int TYPE_DYMIC_ADMIRE = 0x9;
    private static final int TYPE_DYMIC_POST_REPLY = 0xa;
    private static final int TYPE_DYMIC_WHITE_SPACE = 0xb;
    private static final int TYPE_DYMIC_LINE_SPACE = 0xc;
    private static final int TYPE_DYMIC_ADMIRE_LIST = 0xd;
    private static final int TYPE_TITLE_NO_BG = 0xe;
    /**
     * Remembered so that a FutureAdapter created later in VHFeature starts in the hidden state.
     * hideBabyOnline sets it, and nothing in this class clears it.
     */
    private boolean mHideBabyOnline;
    private Fragment mFragment;
    private AdmirClickListener mClickListener;
    /**
     * Assigned only in VHFeature's constructor, so it stays null until the feature row is first
     * inflated. Until then the three forwarding methods below do nothing. Each new feature holder
     * replaces it with a fresh adapter.
     */
    private FutureAdapter mFutureAdapter;


    /**
     * The context is used for inflation and strings, and click handlers cast it to Activity or
     * AppCompatActivity, so it must be one. The fragment is handed to ImageLoadUtil for every
     * image load.
     */
    public HomeAdapter(Context context, Fragment fragment, AdmirClickListener listener) {
        mContext = context;
        mFragment = fragment;
        mClickListener = listener;
    }

    /**
     * Swaps in the new list and redraws every row. No item-level diff is computed.
     */
    public void setItems(List<Object> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Writes replyId into the ReplyInfo already at position and rebinds only that row. The item
     * there must be a ReplyInfo or the cast throws. Nothing happens before setItems.
     */
    public void setPostReplyInfo(String replyId, int position) {
        if (mItems != null) {
            ((HomeInfo.ResData.Blog.ReplyInfo) mItems.get(position)).setId(replyId);
            notifyItemChanged(position);
        }
    }

    /**
     * Removes one row and animates its removal. Every later position shifts down by one, which
     * matters to click listeners that captured positions when they were bound.
     */
    public void removePosterReplyInfo(int position) {
        if (mItems != null) {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Forwarded only when the feature row exists. Otherwise the call is dropped and is not
     * replayed to a FutureAdapter created later.
     */
    public void clearClassDymicCount() {
        if (mFutureAdapter != null) {
            mFutureAdapter.clearClassDymicCount();
        }
    }

    /**
     * The flag is set before forwarding, so the hidden state reaches the FutureAdapter either now
     * or when VHFeature creates one.
     */
    public void hideBabyOnline() {
        mHideBabyOnline = true;
        if (mFutureAdapter != null) {
            mFutureAdapter.hideBabyOnline();
        }
    }

    /**
     * Like clearClassDymicCount, this is lost if the feature row has not been created yet.
     */
    public void showClassDymicNoti(int count, boolean isClassDymicNoti) {
        if (mFutureAdapter != null) {
            mFutureAdapter.showClassDymicNoti(count, isClassDymicNoti);
        }
    }

    /**
     * Inserts or replaces the child task block. childTaskCount is the number of task rows
     * currently in the list, and it must match what sits from index 4 onward, because rows are
     * removed blindly at that index.
     */
    public void addChildTasks(List<HomeInfo.ResData.Task> tasks, int childTaskCount) {
        try {
            // First insertion builds the block as title at 3, tasks at 4 to 3+n, and a SpaceModule
            // right after. With 2 tasks, title is at 3, tasks at 4 and 5, and the space at 6.
            if (childTaskCount == 0) {
                TitleNoBGModule module = new TitleNoBGModule();
                module.setTitle(mContext.getString(R.string.count_todo, tasks.size()));
                mItems.add(3, module);
                mItems.addAll(4,tasks);
                int count = tasks.size();
                mItems.add(4 + count, new SpaceModule());
                // count + 2 covers the title, the tasks and the trailing space. With 2 tasks, 4
                // rows are announced starting at 3.
                notifyItemRangeInserted(3, count + 2);
            } else {
                // The block already exists, so the title and space stay in place and only the task
                // rows between them are swapped.
                if (childTaskCount == 1) {
                    mItems.remove(4);
                    notifyItemRemoved(4);
                } else {
                    // Index 4 is removed repeatedly because each removal shifts the next task down
                    // into slot 4. For 3 old tasks, the rows originally at 4, 5 and 6 go.
                    for (int i = 0; i < childTaskCount; i++) {
                        mItems.remove(4);
                    }
                    notifyItemRangeRemoved(4, childTaskCount);
                }
                mItems.addAll(4, tasks);
                int count = tasks.size();
                notifyItemRangeInserted(4, count);
                ((TitleNoBGModule) mItems.get(3)).setTitle(mContext.getString(R.string.count_todo, count));
                notifyItemChanged(3);
            }
        }catch (Exception e){}
    }

    public void removeUserPhotoTask(int todoCount) {
        try {
            mItems.remove(4);
            notifyItemRemoved(4);
            ((TitleNoBGModule) mItems.get(3)).setTitle(mContext.getString(R.string.count_todo, todoCount));
            notifyItemChanged(3);
        }catch (Exception e){}
    }

    public void removeChildPhotoTask(int todoCount) {
        try {
            int index = 4;
            // The child photo task is the one with type 2. It is taken from index 4 when that row
            // has type 2, otherwise from index 5, so it must sit in one of the first two task
            // slots.
            if (((HomeInfo.ResData.Task) mItems.get(4)).getType() != 2) {
                index = 5;
            }
            mItems.remove(index);
            notifyItemRemoved(index);
            ((TitleNoBGModule) mItems.get(3)).setTitle(mContext.getString(R.string.count_todo, todoCount));
            notifyItemChanged(3);
        }catch (Exception e){}
    }

    /**
     * Removes the whole block when it holds a single task. Index 4 is removed twice, taking the
     * task and then the space that moved into 4. Index 3 is removed last, taking the title. Doing
     * the higher index first keeps index 3 pointing at the title. The three rows are announced as
     * one range starting at 3.
     */
    public void removeChildTask() {
        try {
            mItems.remove(4);
            mItems.remove(4);
            mItems.remove(3);
            notifyItemRangeRemoved(3, 3);
        }catch (Exception e){}


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every layout is inflated against the parent without attaching, so it picks up the
        // RecyclerView's layout params. The holders for banner, feature and empty rows do all of
        // their setup in their constructors.
        if (viewType == TYPE_BANNER) {
            return new VHBanner(LayoutInflater.from(mContext).inflate(R.layout.banner_view, parent, false));
        } else if (viewType == TYPE_FEATURE) {
            return new VHFeature(LayoutInflater.from(mContext).inflate(R.layout.view_horizon, parent, false));
        } else if (viewType == TYPE_TASK) {
            return new VHTask(LayoutInflater.from(mContext).inflate(R.layout.task_view, parent, false));
        } else if (viewType == TYPE_TITLE) {
            return new VHTitle(LayoutInflater.from(mContext).inflate(R.layout.title_view, parent, false));
        }else if (viewType == TYPE_TITLE_NO_BG) {
            return new VHNoBGTitle(LayoutInflater.from(mContext).inflate(R.layout.title_view_1, parent, false));
        } else if (viewType == TYPE_DYMIC) {
            return new VHDynamic(LayoutInflater.from(mContext).inflate(R.layout.dynamic_view, parent, false));
        } else if (viewType == TYPE_DYMIC_EMPTY) {
            return new VHDymicEmpty(LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_empty, parent, false));
        } else if (viewType == TYPE_DYMIC_PIC) {
            return new VHDymicPic(LayoutInflater.from(mContext).inflate(R.layout.pic_dymic_item, parent, false));
        } else if (viewType == TYPE_DYMIC_ADMIRE) {
            return new VHDymicAdmir(LayoutInflater.from(mContext).inflate(R.layout.admir_dymic_item, parent, false));
        } else if (viewType == TYPE_DYMIC_POST_REPLY) {
            return new VHPostReply(LayoutInflater.from(mContext).inflate(R.layout.poster_reply_item, parent, false));
        } else if (viewType == TYPE_DYMIC_WHITE_SPACE) {
            return new VHSpaceWhite(LayoutInflater.from(mContext).inflate(R.layout.space_white, parent, false));
        } else if (viewType == TYPE_DYMIC_LINE_SPACE) {
            return new VHSpaceLine(LayoutInflater.from(mContext).inflate(R.layout.post_item_line, parent, false));
        } else if (viewType == TYPE_DYMIC_ADMIRE_LIST) {
            return new VHAdmirList(LayoutInflater.from(mContext).inflate(R.layout.item_admir_list, parent, false));
        } else {
            return new VHSpace(LayoutInflater.from(mContext).inflate(R.layout.space_view, parent, false));
        }
    }

    /**
     * Checks run in order, and the first instanceof that matches decides the type. Any class not
     * listed, including SpaceModule, maps to TYPE_SPACE.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        if (item instanceof HomeInfo.ResData.Banner) {
            return TYPE_BANNER;
        } else if (item instanceof FeatureModule) {
            return TYPE_FEATURE;
        } else if (item instanceof NoticeModule) {
            return TYPE_NOTICE;
        } else if (item instanceof TitleModule) {
            return TYPE_TITLE;
        }else if (item instanceof TitleNoBGModule) {
            return TYPE_TITLE_NO_BG;
        } else if (item instanceof HomeInfo.ResData.Task) {
            return TYPE_TASK;
        } else if (item instanceof HomeInfo.ResData.Blog) {
            return TYPE_DYMIC;
        } else if (item instanceof DymicEmptyModule) {
            return TYPE_DYMIC_EMPTY;
        } else if (item instanceof DymicPicModule) {
            return TYPE_DYMIC_PIC;
        } else if (item instanceof DymicAdmirModule) {
            return TYPE_DYMIC_ADMIRE;
        } else if (item instanceof HomeInfo.ResData.Blog.ReplyInfo) {
            return TYPE_DYMIC_POST_REPLY;
        } else if (item instanceof SpaceWhiteModule) {
            return TYPE_DYMIC_WHITE_SPACE;
        } else if (item instanceof SpaceLineModule) {
            return TYPE_DYMIC_LINE_SPACE;
        } else if (item instanceof DymicAdmirListModule) {
            return TYPE_DYMIC_ADMIRE_LIST;
        } else {
            return TYPE_SPACE;
        }
    }

    /**
     * Dispatches on the holder class. Banner, feature, empty and spacer holders have no branch,
     * because they show nothing that depends on position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHTitle) {
            TitleModule module = (TitleModule) mItems.get(position);
            ((VHTitle) holder).iv.setImageResource(module.getImgRes());
            ((VHTitle) holder).titleTV.setText(module.getTitle());
        }else if(holder instanceof VHNoBGTitle) {
            TitleNoBGModule module = (TitleNoBGModule)mItems.get(position);
            ((VHNoBGTitle)holder).titleTV.setText(module.getTitle());
        } else if (holder instanceof VHTask) {
            HomeInfo.ResData.Task task = (HomeInfo.ResData.Task) mItems.get(position);
            ((VHTask) holder).titleTV.setText(task.getTitle());
            // Type 1 and type 2 tasks show a default avatar and their own button label. Every
            // other type hides the avatar and uses the generic label.
            if (task.getType() == 1) {
                ((VHTask) holder).btnTV.setText(mContext.getString(R.string.to_upload));
                ((VHTask) holder).headIV.setVisibility(View.VISIBLE);
                ((VHTask) holder).headIV.setImageResource(R.drawable.default_user_head);
            } else if (task.getType() == 2) {
                ((VHTask) holder).btnTV.setText(mContext.getString(R.string.to_ok));
                ((VHTask) holder).headIV.setVisibility(View.VISIBLE);
                ((VHTask) holder).headIV.setImageResource(R.drawable.default_child_head);
            } else {
                ((VHTask) holder).headIV.setVisibility(View.GONE);
                ((VHTask) holder).btnTV.setText(mContext.getString(R.string.to_complete));
            }
            // A new listener is set on every bind. This way a recycled row always opens the task
            // it currently shows, not the one it showed before.
            holder.itemView.setOnClickListener(new ViewOnClick(task.getId(), task.getCompleteStatus(), task.getCreateTime(), task.getType(), task.getStudent()));
        } else if (holder instanceof VHDynamic) {
            HomeInfo.ResData.Blog blog = (HomeInfo.ResData.Blog) mItems.get(position);
            VHDynamic vhDynamic = (VHDynamic) holder;
            vhDynamic.nameTV.setText(blog.getCreator());
            // An empty creator URL falls back to the default head image. Otherwise a processing
            // query is appended to request an 80×80 webp circle, with the same default used on
            // load error.
            if (TextUtils.isEmpty(blog.getCreatorUrl())){
                vhDynamic.headIV.setImageResource(R.drawable.default_user_head);
            }else {
                // The host check only decides which processing query parameter is appended. The
                // resize, format and circle options are the same in both branches.
                if (blog.getCreatorUrl().contains("myhuaweicloud.com")){
                    ImageLoadUtil.displayWithError(mFragment, vhDynamic.headIV, blog.getCreatorUrl() + "?x-image-process=image/resize,m_fill,h_80,w_80/format,webp/circle,r_40", R.drawable.default_user_head);
                }else {
                    ImageLoadUtil.displayWithError(mFragment, vhDynamic.headIV, blog.getCreatorUrl() + "?x-oss-process=image/resize,m_fill,h_80,w_80/format,webp/circle,r_40", R.drawable.default_user_head);

                }
            }

            // The text view is hidden for empty content and explicitly shown again otherwise,
            // because a recycled holder may have been hidden by an earlier blog.
            if (TextUtils.isEmpty(blog.getContent())) {
                vhDynamic.contentTV.setVisibility(View.GONE);
            } else {
                vhDynamic.contentTV.setVisibility(View.VISIBLE);
                vhDynamic.contentTV.setText(blog.getContent());
            }
            ImageView iv = ((VHDynamic) holder).picOneIV;
            // All three grid cells, the single image and the play overlay are hidden first, so a
            // recycled holder does not keep images from an earlier blog.
            ImageView[] pics = new ImageView[]{vhDynamic.pic0IV, vhDynamic.pic1IV, vhDynamic.pic2IV};
            for (ImageView pic : pics) {
                pic.setVisibility(View.GONE);
            }
            iv.setVisibility(View.GONE);
            vhDynamic.playIV.setVisibility(View.GONE);
            // A blog counts as an image post when it has no video object, or when that object has
            // neither a video id nor a URL. Only then are the poster images used.
            if (blog.getPosterVideo() == null || (blog.getPosterVideo().getVideoId() == null && blog.getPosterVideo().getVideoUrl() == null)) {
                if (blog.getPosterImages() != null) {
                    int size = blog.getPosterImages().size();
                    if (size > 0) {
                        vhDynamic.playIV.setVisibility(View.GONE);
                        ArrayList<String> urls = new ArrayList<>();
                        // A single image uses the larger 300×300 view. More than one image uses
                        // the three grid cells at 160×160.
                        if (size == 1) {
                            iv.setVisibility(View.VISIBLE);
                            HomeInfo.ResData.Blog.PosterImage image = blog.getPosterImages().get(0);
                            urls.add(image.getImageUrl());
                            if (image.getImageUrl() != null) {
                                if (image.getImageUrl().contains("myhuaweicloud.com")){
                                    ImageLoadUtil.display(mFragment, iv, image.getImageUrl() + "?x-image-process=image/resize,m_fill,h_300,w_300/format,webp");
                                }else {
                                    ImageLoadUtil.display(mFragment, iv, image.getImageUrl() + "?x-oss-process=image/resize,m_fill,h_300,w_300/format,webp");

                                }
                            }
                            vhDynamic.playIV.setVisibility(View.GONE);
                            // The viewer gets a one-element list and starts at index 0.
                            iv.setOnClickListener(new ImgClick(urls, blog.getContent(), 0));
                        } else {
                            iv.setVisibility(View.GONE);
                            List<HomeInfo.ResData.Blog.PosterImage> images = blog.getPosterImages();
                            for (HomeInfo.ResData.Blog.PosterImage image : images) {
                                urls.add(image.getImageUrl());
                            }
                            int index = 0;

                            // At most three cells are filled here, but urls keeps every image.
                            // With 5 images, cells 0 to 2 show images 0 to 2, and tapping any of
                            // them opens the viewer over all 5.
                            for (String url : size > 3 ? urls.subList(0, 3) : urls.subList(0, size)) {
                                ImageView imageView = pics[index];
                                imageView.setVisibility(View.VISIBLE);
                                if (url != null) {
                                    if (url.contains("myhuaweicloud.com")){
                                        ImageLoadUtil.display(mFragment, imageView, url + "?x-image-process=image/resize,m_fill,h_160,w_160/format,webp");
                                    }else {
                                        ImageLoadUtil.display(mFragment, imageView, url + "?x-oss-process=image/resize,m_fill,h_160,w_160/format,webp");

                                    }
                                }
                                // index is both the cell slot and the start position in the full
                                // URL list, so tapping cell 1 opens the viewer at image 1.
                                imageView.setOnClickListener(new ImgClick(urls, blog.getContent(), index));
                                index++;
                            }
                        }
                    }
                }
            } else {
                // Video posts show the cover in the single-image view with the play overlay on
                // top. Tapping it opens the video, not the image viewer.
                iv.setVisibility(View.VISIBLE);
                if (blog.getPosterVideo().getCoverUrl() != null) {
                    // A cover URL that already carries either processing query is loaded as it is,
                    // so no second query is appended.
                    if (blog.getPosterVideo().getCoverUrl().contains("?x-oss-process") || blog.getPosterVideo().getCoverUrl().contains("?x-image-process")) {
                        ImageLoadUtil.display(mFragment, iv, blog.getPosterVideo().getCoverUrl());
                    }else {
                        if (blog.getPosterVideo().getCoverUrl().contains("myhuaweicloud.com")){
                            ImageLoadUtil.display(mFragment, iv, blog.getPosterVideo().getCoverUrl() + "?x-image-process=image/resize,m_fill,h_300,w_300/format,webp");

                        }else {
                            ImageLoadUtil.display(mFragment, iv, blog.getPosterVideo().getCoverUrl() + "?x-oss-process=image/resize,m_fill,h_300,w_300/format,webp");

                        }
                    }
                }
                vhDynamic.playIV.setVisibility(View.VISIBLE);
                // The video id, video URL and cover URL are captured at bind time. Either the id
                // or the URL may be null, since the video branch only needs one of them.
                iv.setOnClickListener(new VideoClick(blog.getPosterVideo().getVideoId(), blog.getPosterVideo().getVideoUrl(), blog.getPosterVideo().getCoverUrl()));
            }

        } else if (holder instanceof VHDymicPic) {
            DymicPicModule module = (DymicPicModule) mItems.get(position);
            List<HomeInfo.ResData.Blog.PosterImage> images = module.getAllImages();
            ArrayList<String> urls = new ArrayList<>();
            for (HomeInfo.ResData.Blog.PosterImage image : images) {
                urls.add(image.getImageUrl());
            }
            // Each pic row shows one slice of three images, starting at getIndex() × 3. urls keeps
            // the whole list so that the viewer can page through every image.
            int start = module.getIndex() * 3;
            int end;
            int size = images.size();
            int more = 0;
            // The row starting at 3 shows images 3 up to 5, and is cut short when the post has
            // fewer. With 5 images it shows images 3 and 4.
            if (start == 3) {
                if (size > 6) {
                    end = 6;
                } else {
                    end = size;
                }
            } else {
                // Any other start shows at most three images ending at index 8. more is size − 8.
                // For start 6 and 12 images, images 6 to 8 appear and more is 4.
                if (size - start > 3) {
                    end = 9;
                    more = size - 8;
                } else {
                    end = size;
                }
            }
            // subList needs end ≤ size. That holds here because end only exceeds size − 1 in
            // branches where it is set to size.
            List<String> currentPics = urls.subList(start, end);
            ImageView[] pics = new ImageView[]{((VHDymicPic) holder).iv1, ((VHDymicPic) holder).iv2, ((VHDymicPic) holder).iv3};
            for (ImageView pic : pics) {
                pic.setVisibility(View.GONE);
            }
            int index = 0;
            for (String url : currentPics) {
                ImageView imageView = pics[index];
                imageView.setVisibility(View.VISIBLE);
                if (url != null) {
                    if (url.contains("myhuaweicloud.com")){
                        ImageLoadUtil.display(mFragment, imageView, url + "?x-image-process=image/resize,m_fill,h_160,w_160/format,webp");
                    }else {
                        ImageLoadUtil.display(mFragment, imageView, url + "?x-oss-process=image/resize,m_fill,h_160,w_160/format,webp");

                    }
                }
                // start + index turns the cell slot into the absolute image position. The third
                // cell of the row starting at 3 opens image 5.
                imageView.setOnClickListener(new ImgClick(urls, module.getContent(), start + index));
                index++;
            }
            // The label is set only when images remain past the third row. It is explicitly hidden
            // otherwise, so a recycled row does not keep a stale count.
            if (more > 0) {
                TextView textView = ((VHDymicPic) holder).moreTV;
                textView.setText(mContext.getString(R.string.more_pic, more));
                textView.setVisibility(View.VISIBLE);
            } else {
                ((VHDymicPic) holder).moreTV.setVisibility(View.GONE);
            }
        } else if (holder instanceof VHDymicAdmir) {
            DymicAdmirModule module = (DymicAdmirModule) mItems.get(position);
            ImageView iv = ((VHDymicAdmir) holder).dianZanIV;
            // The selected state mirrors whether the blog is already admired, so the selector
            // drawable shows the right icon.
            iv.setSelected(module.isAdmired());
            // The value sent is the opposite of the current state: 1 when not yet admired, 0 when
            // admired. The click therefore asks the listener to toggle.
            iv.setOnClickListener(new AdmireClick(!module.isAdmired() ? 1 : 0, module.getBlog()));
            ((VHDymicAdmir) holder).shareIV.setOnClickListener(new ShareClick(module.getBlog().getContent(), "http://manager-api.kgparent.example/share/index.html?DynamicId=" + module.getBlog().getId(), module.getImgUrl()));
            ((VHDymicAdmir) holder).timeTV.setText(module.getBlog().getCreateTimeDesc());
            ((VHDymicAdmir) holder).replyIV.setOnClickListener(new PostClick(mContext.getString(R.string.post_hint), module.getBlog().getId(), module.getBlog().getCreatorId(), position + 1, module.getBlog().getReplyList() == null ? 0 : module.getBlog().getReplyList().size()));
        }else if (holder instanceof VHAdmirList){
            DymicAdmirListModule module = (DymicAdmirListModule)mItems.get(position);
            List<HomeInfo.ResData.Blog.AdmirePerson> persons = module.getAdmirePersonList();
            // The string starts with seven spaces before the names. The names are then appended
            // one after another, with no separator added in code.
            StringBuilder admirStr = new StringBuilder("       ");
            for (HomeInfo.ResData.Blog.AdmirePerson person:persons){
                if (TextUtils.isEmpty(person.getTeacherName())){
                    // A person with no teacher name is shown as a student plus relation, with the
                    // relation looked up from the numeric type. Otherwise the teacher string is
                    // used.
                    admirStr.append(mContext.getString(R.string.relation, person.getStudentName(), Utils.getRelation(String.valueOf(person.getRelationType()))));
                }else {
                    admirStr.append(mContext.getString(R.string.relation2, person.getTeacherName()));
                }
            }
            String admiStr = admirStr.toString();
            // The last character of the built string is dropped before formatting. With no
            // admirers, the seven spaces become six and the count is 0.
            String text = mContext.getString(R.string.admire_counter,admiStr.substring(0,admiStr.length()-1),module.getAdmirePersonList().size());
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // The grey span runs from the untrimmed string's length to the end of the text. That
            // start is one character past the end of the trimmed names passed into the format.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._999999)), admiStr.length(),text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ((VHAdmirList)holder).zanTV.setText(ssb);
        } else if (holder instanceof VHPostReply) {
            HomeInfo.ResData.Blog.ReplyInfo info = (HomeInfo.ResData.Blog.ReplyInfo) mItems.get(position);
            int type = info.getReplyType();
            // endPosition is position + allSize − index. For a reply at row 20 with index 1 in a
            // list of 3, it is 22.
            holder.itemView.setOnClickListener(new ReplyClick(mContext.getString(R.string.reply_hint, info.getReplyShowName()), info, position, position + info.getAllSize() - info.getIndex()));
            // Reply type 1 is a direct post on the blog. Any other type is shown as a reply from
            // one person to another.
            if (type == 1) {
                if (TextUtils.isEmpty(info.getReplyShowName())) {
                    ((VHPostReply) holder).msgTV.setText(mContext.getString(R.string.post_type_format, info.getReplyShowName(), info.getReplyContent()));
                } else {
                    String text = mContext.getString(R.string.post_type_format, info.getReplyShowName(), info.getReplyContent());
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    // Only the first name-length characters are colored, which lines up with the
                    // name only when the format string starts with the name.
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._405180)), 0, info.getReplyShowName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((VHPostReply) holder).msgTV.setText(ssb);
                }

            } else {
                // When a name is empty, the text is set without spans, because the span offsets
                // are computed from the two names' lengths.
                if (TextUtils.isEmpty(info.getReplyShowName()) || TextUtils.isEmpty(info.getToReplyName())) {
                    ((VHPostReply) holder).msgTV.setText(mContext.getString(R.string.reply_type_format, info.getReplyShowName(), info.getToReplyName(), info.getReplyContent()));
                } else {
                    String text = mContext.getString(R.string.reply_type_format, info.getReplyShowName(), info.getToReplyName(), info.getReplyContent());
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    int start = info.getReplyShowName().length();
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._405180)), 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // The second span starts four characters after the first name ends. With a
                    // 3-letter sender and a 5-letter recipient, the spans cover 0 to 3 and 7 to
                    // 12.
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._405180)), start + 4, start + 4 + info.getToReplyName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((VHPostReply) holder).msgTV.setText(ssb);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set yields an empty feed rather than a null access.
        return mItems == null ? 0 : mItems.size();
    }


    private class VHBanner extends RecyclerView.ViewHolder {
        VHBanner(View itemView) {
            super(itemView);
            // The three fixed entries pass indices 0, 1 and 2 to BannerClick, which picks the page
            // to open. The listeners are set once because the row has no per-item data.
            itemView.findViewById(R.id.qinyou_record).setOnClickListener(new BannerClick(0));
            itemView.findViewById(R.id.temp_record).setOnClickListener(new BannerClick(1));
            itemView.findViewById(R.id.qinjia_request).setOnClickListener(new BannerClick(2));
        }
    }

    private class VHFeature extends RecyclerView.ViewHolder {

        public VHFeature(@NonNull View itemView) {
            super(itemView);
            // The current hide flag is passed in, so an earlier hideBabyOnline call still applies.
            // The field then points at this adapter so that later forwarded calls reach it.
            mFutureAdapter = new FutureAdapter(mContext,mHideBabyOnline);
            RecyclerView recyclerView = itemView.findViewById(R.id.rv);
            recyclerView.setAdapter(mFutureAdapter);
            recyclerView.setHasFixedSize(true);
            TabLayout tabLayout = itemView.findViewById(R.id.tab_layout);
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The tab is synced only when scrolling stops. By then the snap helper has
                    // settled on a page, so the first visible position is the page index.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        try {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int pos = manager.findFirstVisibleItemPosition();
                            // A position without a tab, or a layout manager that is not linear,
                            // throws here and is caught. The tab selection then stays unchanged.
                            tabLayout.getTabAt(pos).select();
                        }catch (Exception e){}
                    }
                }
            });
            // Snapping makes each fling settle on one whole page, so the position read above
            // always matches one of the two tabs.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tab tap scrolls to its page. When the scroll goes idle, the listener above
                    // selects that same tab again, which lands in the empty onTabReselected, so
                    // there is no loop.
                    recyclerView.smoothScrollToPosition(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private class VHSpace extends RecyclerView.ViewHolder {
        VHSpace(View itemView) {
            super(itemView);
        }
    }

    private class VHTask extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView btnTV;
        private ImageView headIV;

        VHTask(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title_tv);
            btnTV = itemView.findViewById(R.id.to_complete_tv);
            headIV = itemView.findViewById(R.id.head_iv);
        }
    }

    private class VHTitle extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView titleTV;

        VHTitle(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            titleTV = itemView.findViewById(R.id.title_tv);
        }
    }
    private class VHNoBGTitle extends RecyclerView.ViewHolder {
        private TextView titleTV;

        VHNoBGTitle(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title_tv);

        }
    }

    /**
     * Holds the avatar, name, content, three grid cells, one large single-image view and a play
     * overlay. The binding hides all the media views before choosing which to show.
     */
    private class VHDynamic extends RecyclerView.ViewHolder {
        private ImageView headIV;
        private TextView nameTV;
        private TextView contentTV;
        private ImageView pic0IV;
        private ImageView pic1IV;
        private ImageView pic2IV;
        private ImageView picOneIV;
        private ImageView playIV;

        VHDynamic(View itemView) {
            super(itemView);
            headIV = itemView.findViewById(R.id.head_iv);
            nameTV = itemView.findViewById(R.id.name_tv);
            contentTV = itemView.findViewById(R.id.content_tv);
            picOneIV = itemView.findViewById(R.id.pic_one_iv);
            pic0IV = itemView.findViewById(R.id.pic_0_iv);
            pic1IV = itemView.findViewById(R.id.pic_1_iv);
            pic2IV = itemView.findViewById(R.id.pic_2_iv);
            playIV = itemView.findViewById(R.id.play_iv);
        }
    }

    /**
     * The empty-state image is set once here, since the row never changes with position.
     */
    private class VHDymicEmpty extends RecyclerView.ViewHolder {
        VHDymicEmpty(View itemView) {
            super(itemView);
            ((ImageView) itemView.findViewById(R.id.iv)).setImageResource(R.drawable.no_data);
        }
    }

    private class VHDymicPic extends RecyclerView.ViewHolder {
        private ImageView iv1;
        private ImageView iv2;
        private ImageView iv3;
        private TextView moreTV;

        VHDymicPic(View itemView) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.pic_1_iv);
            iv2 = itemView.findViewById(R.id.pic_2_iv);
            iv3 = itemView.findViewById(R.id.pic_3_iv);
            moreTV = itemView.findViewById(R.id.more_tv);
        }
    }

    private class VHDymicAdmir extends RecyclerView.ViewHolder {
        private TextView timeTV;
        private ImageView shareIV;
        private ImageView dianZanIV;
        private ImageView replyIV;

        VHDymicAdmir(View itemView) {
            super(itemView);
            timeTV = itemView.findViewById(R.id.time_tv);
            shareIV = itemView.findViewById(R.id.share_iv);
            dianZanIV = itemView.findViewById(R.id.dianzan_iv);
            replyIV = itemView.findViewById(R.id.reply_iv);
            // Hidden once at construction. The binding sets a listener on this view but never
            // changes its visibility.
            shareIV.setVisibility(View.GONE);
        }
    }

    private class VHPostReply extends RecyclerView.ViewHolder {
        private TextView msgTV;

        VHPostReply(View itemView) {
            super(itemView);
            msgTV = itemView.findViewById(R.id.msg_tv);
        }
    }

    private class VHSpaceWhite extends RecyclerView.ViewHolder {
        VHSpaceWhite(View itemView) {
            super(itemView);
        }
    }

    private class VHSpaceLine extends RecyclerView.ViewHolder {
        VHSpaceLine(View itemView) {
            super(itemView);
        }
    }

    private class VHAdmirList extends RecyclerView.ViewHolder {
        private TextView zanTV;

        VHAdmirList(View itemView) {
            super(itemView);
            zanTV = itemView.findViewById(R.id.zan_tv);
        }
    }

    /**
     * Captures the task's fields when the row is bound, so a click acts on the task that was shown
     * even if the list changes later.
     */
    private class ViewOnClick implements View.OnClickListener {
        private String id;
        private String status;
        private String createTime;
        private int type;
        private UserInfo.Student student;

        ViewOnClick(String id, String status, String createTime, int type, UserInfo.Student student) {
            this.id = id;
            this.status = status;
            this.createTime = createTime;
            this.type = type;
            this.student = student;
        }

        @Override
        public void onClick(View view) {
            // Type 1 opens either the card page or the family page, depending on a stored
            // preference. Both use the same title.
            if (type == 1) {
                if (PreferenceUtil.isJumpCard()) {
                    SubActivity.startActivity(mContext, Constants.FAMILY_CARD, mContext.getString(R.string.jiesong_write));
                }else {
                    // The format fills the family URL with the user id, the main-student flag and
                    // the phone, in that order, read from preferences at click time.
                    SubActivity.startActivity(mContext, String.format(Constants.FAMILYACTIVE, PreferenceUtil.getUserId(),PreferenceUtil.getCurrentStudentIsMain(),PreferenceUtil.getUserPhone()), mContext.getString(R.string.family_edit));
                }
            } else if (type == 2){
                // When the task's student is the current one, null is passed instead of the
                // student object. Otherwise the student is passed along with the page.
                if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), student.getId())){
                    SubActivity.startActivity4Student(mContext, String.format(Constants.MY_BABY_EDIT, student.getId()), mContext.getString(R.string.baby_manager), null);
                }else {
                    SubActivity.startActivity4Student(mContext, String.format(Constants.MY_BABY_EDIT, student.getId()), mContext.getString(R.string.baby_manager), student);
                }
            } else {
                try {
                    // Characters 5 to 9 of a "yyyy-MM-dd HH:mm:ss" string are the month and day. A
                    // leading zero of the month is dropped before the dash is turned into the
                    // month character and the day character is appended.
                    String md = createTime.substring(5, 10);
                    if (md.startsWith("0")) {
                        md = md.substring(1);
                    }
                    String title = md.replace("-", "月").concat("日");
                    // createTime is parsed in full and sent as epoch milliseconds. A string
                    // shorter than ten characters, or one that does not parse, throws, and no page
                    // opens.
                    SubActivity.startActivity(mContext, Constants.TASK_DETAIL + "?taskId=" + id + "&taskStatus=" + status + "&createTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createTime).getTime(), title);
                    // Reached only after the page start, because any earlier exception jumps to
                    // the catch.
                    MelririaHook.setData("XY_10000_010");
                }catch (Exception e){}
            }
        }
    }

    private class ImgClick implements View.OnClickListener {
        private ArrayList<String> imgUrls;
        private String content;
        private int index;

        ImgClick(ArrayList<String> urls, String content, int index) {
            this.imgUrls = urls;
            this.content = content;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The context must be an AppCompatActivity for the dialog to get a fragment manager.
            // The two boolean flags are passed through unchanged.
            ImgViewDiaglog.getInstance(imgUrls, content, index,false,true).show(((AppCompatActivity) mContext).getSupportFragmentManager(),null);
        }
    }

    private class VideoClick implements View.OnClickListener {
        private String vid;
        private String videoUrl;
        private String imgurl;

        VideoClick(String vid, String videoUrl, String imgurl) {
            this.vid = vid;
            this.videoUrl = videoUrl;
            this.imgurl = imgurl;
        }

        @Override
        public void onClick(View view) {
            // With storage access already granted, the video browser opens at once. Otherwise it
            // waits for the request result.
            if (XXPermissions.isHasPermission(mContext,Permission.Group.STORAGE)){
                VideoBrowserFragment.getInstance(vid, videoUrl, imgurl, true).show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);
            }else {
                // The request needs an Activity, so this cast adds the same requirement on the
                // context as the dialogs do.
                XXPermissions.with((Activity) mContext)
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                VideoBrowserFragment.getInstance(vid, videoUrl, imgurl, true).show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // Both denial outcomes leave the video unopened and show a toast.
                                // Only the quick case also opens the app's permission settings
                                // page.
                                if(quick) {
                                    ToastUtils.show(mContext,"被永久拒绝授权，请手动授予权限");
                                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.gotoPermissionSettings(mContext.getApplicationContext());
                                } else {
                                    ToastUtils.show(mContext,"获取权限失败");
                                }
                            }
                        });
            }
        }
    }

    /**
     * like is fixed at bind time from the admired state, so a second tap before rebinding sends
     * the same value again.
     */
    private class AdmireClick implements View.OnClickListener {
        private int like;
        private HomeInfo.ResData.Blog blog;

        AdmireClick(int like, HomeInfo.ResData.Blog blog) {
            this.like = like;
            this.blog = blog;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.likeClick(like, blog);
            }
        }
    }

    /**
     * Carries the blog id, creator id, insertion row and existing reply count to the listener.
     * This adapter does not insert the new reply row itself.
     */
    private class PostClick implements View.OnClickListener {
        private String msg;
        private String subjectId;
        private String subjectCreatorId;
        private int position;
        private int replyCount;

        PostClick(String msg, String subjectId, String creatorId, int position, int replyCount) {
            this.msg = msg;
            this.subjectId = subjectId;
            this.subjectCreatorId = creatorId;
            this.position = position;
            this.replyCount = replyCount;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.posterClick(msg, subjectId, subjectCreatorId, position, replyCount);
            }
        }
    }

    private class ReplyClick implements View.OnClickListener {
        private String msg;
        private HomeInfo.ResData.Blog.ReplyInfo replyInfo;
        private int position;
        private int endPosition;

        /**
         * endPosition is the position just past this blog's reply rows, computed in
         * onBindViewHolder.
         */
        ReplyClick(String msg, HomeInfo.ResData.Blog.ReplyInfo info, int position, int endPosition) {
            this.msg = msg;
            this.replyInfo = info;
            this.position = position;
            this.endPosition = endPosition;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.replyClick(msg, replyInfo, position, endPosition);
            }

        }
    }

    private class ShareClick implements View.OnClickListener {
        private String content;
        private String url;
        private String imgUrl;

        ShareClick(String content, String url, String imgurl) {
            this.content = content;
            this.url = url;
            this.imgUrl = imgurl;

        }

        @Override
        public void onClick(View view) {
            // The dialog's factory takes the image URL before the link, which is the reverse of
            // the order this class's constructor receives them.
            ShareDialog.getInstance(content,imgUrl,url).show(((AppCompatActivity) mContext).getSupportFragmentManager(),null);
        }
    }

    /**
     * index 0 opens the card or family page, index 1 opens the call-pick page, and every other
     * index opens the leave page. The trailing arguments are the same for the three pages that
     * pass them.
     */
    private class BannerClick implements View.OnClickListener{
        private int index;
        public BannerClick(int index){
            this.index = index;
        }
        @Override
        public void onClick(View view) {
            if (index == 0){
                // This preference is the same one ViewOnClick checks for type 1 tasks, so the
                // first banner entry and the type 1 task open the same card page when it is set.
                if (PreferenceUtil.isJumpCard()){
                    SubActivity.startActivity(mContext,Constants.FAMILY_CARD,mContext.getString(R.string.jiesong_write));
                }else {
                    SubActivity.startActivity(mContext,Constants.FAMILY,mContext.getString(R.string.jiesong_write),true,"callPickAdd",null,1,false);
                }
            }else if (index == 1){
                SubActivity.startActivity(mContext,Constants.CALLPICK,mContext.getString(R.string.daijie_request),true,"callPickAdd",null,1,false);
            }else {
                SubActivity.startActivity(mContext,Constants.LEAVE,mContext.getString(R.string.qingjia_request),true,"callPickAdd",null,1,false);
            }
        }
    }

    /**
     * Implemented by the host and called only from the click listeners above. Positions passed in
     * are list indices as they were at bind time.
     */
    public interface AdmirClickListener{
        void likeClick(int likeType,HomeInfo.ResData.Blog blog);
        void posterClick(String msg, String subjectId, String creatorId, int position, int replyCount);
        void replyClick(String msg, HomeInfo.ResData.Blog.ReplyInfo info, int position, int endPosition);
    }
}
