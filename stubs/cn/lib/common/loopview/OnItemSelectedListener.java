// Stand-in for LoopView of the cn.lib.common library module (cn.lib.common.loopview.OnItemSelectedListener).
package cn.lib.common.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
