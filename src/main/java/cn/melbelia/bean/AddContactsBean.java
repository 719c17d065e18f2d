/*
 * Holds a server response whose object is a list of contacts, each a flat set of string fields
 * from the JSON reply.
 */
package cn.melbelia.bean;

import java.util.List;

public class AddContactsBean extends BaseBean {
    public List<Contacts> object;

    public class Contacts {
        public String id;
        public String avatar;
        public String nickname;
        public String title;
        public String department;
        public String hospital;
        public String joined;
    }
}
