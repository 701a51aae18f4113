/*
 * Base RecyclerView holder adding only getHolderName, which returns a fixed default label unless
 * overridden.
 */
package cn.valnetia.gamemaster.ui.adapter.accelgamelist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseGameViewHolder extends RecyclerView.ViewHolder {

    public BaseGameViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @NonNull
    public String getHolderName() {
        return "BaseGameViewHolder";
    }

}
