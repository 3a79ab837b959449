/*
 * Pages through the community feed with XiuPresenter after login, then likes a post. The feed
 * holds twelve posts, split into a full first page of ten and a second page of two, so pageTotal
 * is 2. After the like, the first page is requested again. Its first post must now show liked as 1
 * and a like count of 3.
 */
package com.dormenix.kgparent.mvp;

import static org.junit.Assert.assertEquals;

import com.dormenix.kgparent.bean.XiuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** XiuFragment's jobs: the community feed page by page, and liking a post. */
@RunWith(RobolectricTestRunner.class)
public class XiuPresenterTest extends PresenterTestBase {

    @Test
    public void feedPagesAndLike() {
        login(Backend.PHONE);
        XiuPresenter presenter = new XiuPresenter();
        XiuView view = view(XiuView.class);
        presenter.attach(view);

        presenter.getXiuInfo(PARENT, 1);
        XiuInfo page1 = expect(view, "onSuccess");
        assertEquals(10, page1.getResData().getResultList().size());
        assertEquals(2, page1.getResData().getPageTotal());
        XiuInfo.ResData.DetailInfo first = page1.getResData().getResultList().get(0);
        assertEquals("xiu-1", first.getId());
        assertEquals("朵朵妈妈", first.getNickName());
        // The first post's first image width of 300 checks that image metadata survives the list
        // mapping.
        assertEquals(300, first.getBlogImageDTOList().get(0).getWidth());
        assertEquals("2", page1.getResData().getResultList().get(1).getImageOrVideo());

        presenter.getXiuInfo(PARENT, 2);
        XiuInfo page2 = expect(view, "onSuccess");
        assertEquals(2, page2.getResData().getResultList().size());

        presenter.like("xiu-1", PARENT, 1);
        // The likeXiu request must have been served before page 1 is read again, otherwise the
        // reload could still show the old state.
        served("likeXiu", 1);
        presenter.getXiuInfo(PARENT, 1);
        XiuInfo.ResData.DetailInfo liked = ((XiuInfo) expect(view, "onSuccess")).getResData().getResultList().get(0);
        assertEquals(1, liked.getLiked());
        assertEquals(3, liked.getLikedNumber());
    }
}
