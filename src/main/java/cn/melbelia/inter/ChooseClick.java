/*
 * Callback contract that receives the int position of a chosen item.
 */
package cn.melbelia.inter;

public interface ChooseClick {
    void choose(int position);
}
