/*
 * Response built on ResBaseInfo whose ResData payload describes video access: four boolean flags
 * about orders, trial viewing and camera kinds, an optional nested bill, two expiry values, a
 * stream type and a list of CameraAuthInfo entries. CameraAuthInfo is also the payload type of
 * CameraAuthWrapInfo, so a single camera and each entry of this list share one shape. Every member
 * is a plain field with an accessor, and no value is derived or checked here.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class CameraInfo extends ResBaseInfo{

    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData {

        /**
         * Free-form string that nothing here interprets; SchoolConfigInfo.ResData carries a field
         * of the same name and type.
         */
        private String babyOnlineApplyLimit;//宝宝在线申请的权限


        /**
         * Unset booleans read as false, which is the "no" meaning given on each of these flags.
         */
        private boolean hasOrder; // true - 有订单  false - 无订单
        private boolean canTryVideo; //true - 可试看    false - 不可试看
        private boolean hasPublicCamera; //true - 有公共视频    false - 没有公共视频
        private boolean hasClassCamera; //true - 有班级视频   false - 没有班级视频
        private BabyOnlineBill babyOnlineBill;

        /**
         * Both expiry values are strings, so a day count such as "7" must be parsed by the caller
         * before any arithmetic. The two are not kept consistent with each other here.
         */
        private String orderExpireDate;
        private String orderExpireDays;
        /**
         * Defaults to 0 when never set.
         */
        private int streamType;
        /**
         * May be null when absent, so callers should check before iterating.
         */
        private List<CameraAuthInfo> cameras;

        public boolean isHasOrder() {
            return hasOrder;
        }

        public void setHasOrder(boolean hasOrder) {
            this.hasOrder = hasOrder;
        }

        public boolean isCanTryVideo() {
            return canTryVideo;
        }

        public void setCanTryVideo(boolean canTryVideo) {
            this.canTryVideo = canTryVideo;
        }

        public boolean isHasPublicCamera() {
            return hasPublicCamera;
        }

        public void setHasPublicCamera(boolean hasPublicCamera) {
            this.hasPublicCamera = hasPublicCamera;
        }

        public boolean isHasClassCamera() {
            return hasClassCamera;
        }

        public void setHasClassCamera(boolean hasClassCamera) {
            this.hasClassCamera = hasClassCamera;
        }

        public String getOrderExpireDays() {
            return orderExpireDays;
        }

        public void setOrderExpireDays(String orderExpireDays) {
            this.orderExpireDays = orderExpireDays;
        }



        public BabyOnlineBill getBabyOnlineBill() {
            return babyOnlineBill;
        }

        public void setBabyOnlineBill(BabyOnlineBill babyOnlineBill) {
            this.babyOnlineBill = babyOnlineBill;
        }



        public String getOrderExpireDate() {
            return orderExpireDate;
        }

        public void setOrderExpireDate(String orderExpireDate) {
            this.orderExpireDate = orderExpireDate;
        }


        public String getBabyOnlineApplyLimit() {
            return babyOnlineApplyLimit;
        }

        public void setBabyOnlineApplyLimit(String babyOnlineApplyLimit) {
            this.babyOnlineApplyLimit = babyOnlineApplyLimit;
        }

        public int getStreamType() {
            return streamType;
        }

        public void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        public List<CameraAuthInfo> getCameras() {
            return cameras;
        }

        public void setCameras(List<CameraAuthInfo> cameras) {
            this.cameras = cameras;
        }


        /**
         * Optional bill details; getBabyOnlineBill returns null when none was set. The price is
         * held as text, so callers show it or parse it, and no sum is computed here.
         */
        public static class BabyOnlineBill {
            private String billId;
            private String billName;
            private String originalPrice;
            private String expireDate;  //yyyy-MM-dd 有效期   是否已经购买宝宝在线套餐

            public String getBillName() {
                return billName;
            }

            public void setBillName(String billName) {
                this.billName = billName;
            }

            public String getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(String originalPrice) {
                this.originalPrice = originalPrice;
            }

            public String getBillId() {
                return billId;
            }

            public void setBillId(String billId) {
                this.billId = billId;
            }

            public void setExpireDate(String expireDate) {
                this.expireDate = expireDate;
            }

            public String getExpireDate() {
                return expireDate;
            }
        }




    }
}
