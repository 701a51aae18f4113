/*
 * Lazily creates one presenter per fragment through createPresenter. Each time onCreateView runs,
 * it attaches the subclass's view to that presenter before handing off to Fragment's own
 * onCreateView.
 */
package cn.valnetia.gamemaster.ui.baseui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * MVP 页面基类：创建 Presenter，并在创建视图时把自己交给它
 */
public abstract class BaseFragment<P extends BasePresenter<V>, V extends BaseView> extends Fragment {

    private P presenter;

    @NonNull
    public abstract P createPresenter();

    public abstract V getPresenterView();

    @NonNull
    public P getPresenter() {
        // Built on the first call only; later calls return the same presenter.
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getPresenter().attachView(getPresenterView());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
