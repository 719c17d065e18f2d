/*
 * Carries one answer's four patient counts, nested as Counts under the object field; BaseBean
 * supplies the rest of the answer.
 */
package cn.melbelia.bean;

/**
 * Patient counts per kind. Numeric strings, because they are parsed with Integer.parseInt.
 */
public class PatientCountsBean extends BaseBean {
    /**
     * No setter exists, so object stays null unless a reflective parser fills it; check getObject
     * before reading any count.
     */
    private Counts object;

    public Counts getObject() {
        return object;
    }

    public static class Counts {
        private String count1;
        private String count2;
        private String count3;
        private String count4;

        public String getCount1() {
            return count1;
        }

        public String getCount2() {
            return count2;
        }

        public String getCount3() {
            return count3;
        }

        public String getCount4() {
            return count4;
        }
    }
}
