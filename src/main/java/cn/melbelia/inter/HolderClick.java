/*
 * Generic callback contract that hands back a clicked value of type T.
 */
package cn.melbelia.inter;

public interface HolderClick<T> {

    void click(T t);
}
