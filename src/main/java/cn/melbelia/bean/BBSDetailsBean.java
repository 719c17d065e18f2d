package cn.melbelia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum's details (bbs/detail.json).
 */
public class BBSDetailsBean extends BaseBean {
    private Details object;

    public Details getObject() {
        return object;
    }

    public static class Details {
        private String name;
        private String icon;
        /** Strings, because they go straight to TextView.setText. */
        private String postCount;
        private String attentionCount;
        /** IM group id of the forum's group chat. */
        private String easemobId;
        private String groupId;
        /** The current doctor administers this forum. */
        private boolean admin;
        private List<Admin> admins;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getPostCount() {
            return postCount;
        }

        public String getAttentionCount() {
            return attentionCount;
        }

        public String getEasemobId() {
            return easemobId;
        }

        public String getGroupId() {
            return groupId;
        }

        public boolean isAdmin() {
            return admin;
        }

        /**
         * Never null: callers iterate it without a check.
         */
        public List<Admin> getAdmins() {
            if (admins == null) {
                admins = new ArrayList<Admin>();
            }
            return admins;
        }
    }

    /**
     * Serializable: a list of admins is passed as an Intent extra.
     */
    public static class Admin implements Serializable {
        public String avatar;
        public String name;
        public String doctorId;
        public String easemobId;
    }
}
