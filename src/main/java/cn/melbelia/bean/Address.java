/*
 * JSON-mapped beans for a three-level hierarchy of province, city and region. Fields are filled
 * from the JSON and read through getters, and each level's toString returns its name. RegionBean
 * also has setters for name and fullName, so region entries can be built or changed in code as
 * well as parsed.
 */
package cn.melbelia.bean;

import java.util.List;

/**
 * A province of the address files (R.raw.address, address1, address2), each a JSON array:
 * [{"id","name","city":[{"id","name","fullName","region":[{"id","name","fullName"}]}]}].
 * toString() gives the name shown on the wheel.
 */
public class Address {
    private String id;
    private String name;
    /**
     * Null if the JSON entry has no city key.
     */
    private List<CityBean> city;

    public String getId() {
        return id;
    }

    public List<CityBean> getCity() {
        return city;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class CityBean {
        private String id;
        private String name;
        private String fullName;
        /**
         * May be missing; the dialog then shows one "不限地区" entry.
         */
        private List<RegionBean> region;

        public String getId() {
            return id;
        }

        public String getFullName() {
            return fullName;
        }

        public List<RegionBean> getRegion() {
            return region;
        }

        @Override
        public String toString() {
            return name;
        }

        public static class RegionBean {
            private String id;
            private String name;
            private String fullName;

            public String getId() {
                return id;
            }

            /**
             * Together with setFullName, this is the only way to change a bean here after parsing;
             * the other fields have getters only.
             */
            public void setName(String name) {
                this.name = name;
            }

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
