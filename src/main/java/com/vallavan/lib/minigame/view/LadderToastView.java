/*
 * Shows a small ladder toast with score, rank and rank change, and consumes all touches while it
 * is attached. bindViews must run before setModel, because setModel writes to the views that
 * bindViews looks up by resource name.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallavan.lib.minigame.model.LadderModel;
import com.pelnefen.game.base.util.MResource;

public class LadderToastView extends FrameLayout {

	// Views
	private TextView scoreView;

	private TextView rankView;

	private TextView rankUpView;

	private LadderModel model;

	public LadderToastView(Context context) {
		super(context);
	}

	public LadderToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LadderToastView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must be called once after inflation; until then the text views are null.
	 */
	public void bindViews() {
		Context context = getContext();
		scoreView = (TextView)findViewById(MResource.getIdByName(context, "R.id.score"));

		rankView = (TextView)findViewById(MResource.getIdByName(context, "R.id.rank"));
		rankUpView =(TextView) findViewById(MResource.getIdByName(context, "R.id.rank_up"));

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Updates the text at once, so it needs a non-null model and bound views.
	 */
	public void setModel(LadderModel model) {
		this.model = model;

		Context context = getContext();
		this.scoreView.setText(String.valueOf(this.model.score));
		this.rankView.setText(String.valueOf(this.model.rank));
		this.rankUpView.setText(String.valueOf(this.model.rankChange));

		// A change of 0 or less, such as -1, shows the down icon.
		if (this.model.rankChange > 0) {
			this.rankUpView.setCompoundDrawablesWithIntrinsicBounds(MResource.getIdByName(context, "R.drawable.leto_mgc_ladder_rank_up"), 0, 0, 0);

		} else {
			this.rankUpView.setCompoundDrawablesWithIntrinsicBounds(MResource.getIdByName(context, "R.drawable.leto_mgc_ladder_rank_down"), 0, 0, 0);
		}
	}

	public LadderModel getModel() {

		return model;
	}


	/**
	 * Removes itself from its parent and does nothing when already detached.
	 */
	public void dismiss() {

		if (getParent() != null) {
			((ViewGroup)getParent()).removeView(this);
		}
	}

}
