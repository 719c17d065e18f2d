/*
 * Callback contract that receives a name string to search with.
 */
package cn.melbelia.inter;

public interface DoctorSearch {
    void search(String name);
}
