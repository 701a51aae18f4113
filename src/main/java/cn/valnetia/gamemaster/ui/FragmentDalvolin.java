/*
 * Abstract fragment base whose subclasses must each supply a title.
 */
package cn.valnetia.gamemaster.ui;

import androidx.fragment.app.Fragment;

public abstract class FragmentDalvolin extends Fragment {

    /**
     * 子类通过实现本方法，返回要显示的标题
     *
     */
    public abstract CharSequence getTitle();
}
