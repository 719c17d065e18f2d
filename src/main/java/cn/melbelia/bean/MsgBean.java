/*
 * Models a message response split into system and team notice lists. Both notice kinds share id,
 * status, date, title and bizzId, but their content differs. A system notice wraps a single
 * content string, while a team notice's content carries sender details, a target id, a notice type
 * and a message.
 */
package cn.melbelia.bean;

import java.util.List;

public class MsgBean extends BaseBean {
    public Notices object;

    public class Notices {
        public List<SystemNotices> systemNotices;
        public List<TeamNotices> teamNotices;
    }

    public class SystemNotices {
        public String id;
        public String status;
        public String date;
        public Content content;
        public String title;
        public String bizzId;

        public class Content {
            public String content;
        }
    }

    public class TeamNotices {
        public Content content;
        public String id;
        public String status;
        public String date;
        public String title;
        public String bizzId;

        public class Content {
            public String nickname;
            public String avatar;
            public String department;
            public String fromDoctorId;
            public String hospital;
            public String targetId;
            public String noticeType;
            public String message;
            public String teamType;
        }
    }
}
