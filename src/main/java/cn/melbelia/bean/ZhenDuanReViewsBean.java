/*
 * Wraps a list of Reviews as a BaseBean payload; each Reviews adds public doctor and note fields
 * to BaseReviewsBean.
 */
package cn.melbelia.bean;

import java.util.List;

public class ZhenDuanReViewsBean extends BaseBean {

    private List<Reviews> object;

    public List<Reviews> getObject() {
        return object;
    }

    public void setObject(List<Reviews> object) {
        this.object = object;
    }


    public class Reviews extends BaseReviewsBean {
        public String doctorId;
        public String doctorEsemobId;
        public String doctorMobile;
        public String nickname;
        public String avatar;
        public String createDate;
        public String type;
        public String memo;//医生备注
        public List<String> images;//图片

        /**
         * Returns the inherited content field as stored, null included.
         */
        @Override
        public String getContent() {
            return content;
        }
    }

}
