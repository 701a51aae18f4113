/*
 * Shows a game's tutorial as a horizontal row of steps, each with an icon, text and connector
 * lines, and opens a web tutorial page when tapped. The constructor reads a mode attribute to
 * choose one of two icon arrays, then inflates the layout and makes the root clickable. setup must
 * follow to store the game uid and listener and attach a fresh step adapter. Tapping the root or
 * any step goes through openTutorialWeb, which needs a live current activity, builds the page URL
 * from the base URL and game uid, and then reports false to the optional listener.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityWebImmerse;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class GameTutorialView extends ConstraintLayout {

    /**
     * Position category of a step in the row; updateLines uses it to decide which connector lines
     * to hide.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_MIDDLE = 2;
    private static final int TYPE_LAST = 3;
    /**
     * Values of the mode attribute; MODE_ACCEL selects the accel icon array, any other value the
     * game icon array.
     */
    private static final int MODE_GAME = 0;
    private static final int MODE_ACCEL = 1;
    private @TutorialMode int mode;
    /**
     * Icon resource ids in array order, filled once in the constructor and looked up by step
     * position.
     */
    private ArrayList<Integer> iconIds;
    /**
     * Null until setup runs, in which case String.format puts the text null into the tutorial URL.
     */
    private String gameUid;
    private @Nullable
    ActivityGameDetails.ToggleListener clickListener;
    private ImageView backgroundView;
    private ImageView starBackground;

    @IntDef({MODE_GAME, MODE_ACCEL})
    @interface TutorialMode {

    }

    public GameTutorialView(@NonNull Context context) {
        this(context, null);
    }


    public GameTutorialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameTutorialView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcons(context, attrs);
        initView(context);
    }

    private void loadIcons(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameTutorialView);
        // Index 0 is the first attribute of the styleable; with no attrs or no value set, mode
        // falls back to MODE_GAME.
        mode = typedArray.getInt(0, MODE_GAME);
        typedArray.recycle();

        int resId = (MODE_ACCEL == mode) ?
                R.array.accel_details_tutorial_icon_ids : R.array.game_details_tutorial_icon_ids;
        TypedArray iconTypedArray = context.getResources().obtainTypedArray(resId);
        // The int array serves only to get the entry count; ids come from the typed array, with 0
        // for an entry that is not a resource.
        int[] sourceArray = context.getResources().getIntArray(resId);
        iconIds = new ArrayList<>();
        for (int i = 0; i < sourceArray.length; i++) {
            iconIds.add(iconTypedArray.getResourceId(i, 0));
        }
        iconTypedArray.recycle();
    }

    private void onTutorialClicked(View view) {
        openTutorialWeb();
    }

    private void openTutorialWeb() {
        final Activity activity = ActivityBase.getCurrentActivity();
        // With no live activity the tap is dropped and the listener is not told.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        String url = String.format("%s/app_information/#/static/pathoptimization?gameUid=%s", WebUrls.getBaseUrl(), gameUid);
        ActivityWebImmerse.open(activity, url, true, 100);
        if (null !=  clickListener) {
            clickListener.onToggle(false);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_details_tutorial, this);
        View rootLayout = findViewById(R.id.layout_game_detail_tutorial_view);
        rootLayout.setOnClickListener(this::onTutorialClicked);
        backgroundView = findViewById(R.id.iv_tutorial_bg);
        starBackground = findViewById(R.id.game_details_tutorial_star_bg);

    }

    public void setup(Context context, String gameUid, GameDetails.TutorialPage tutorialPage,
                      @Nullable ActivityGameDetails.ToggleListener clickListener) {
        this.gameUid = gameUid;
        this.clickListener = clickListener;
        // Each call builds a new adapter over the given page, replacing any earlier one; nested
        // scrolling is turned off so the row does not take part in nested scrolling with its
        // parent.
        RecyclerView rvTutorial = findViewById(R.id.rv_game_tutorial);
        rvTutorial.setNestedScrollingEnabled(false);
        rvTutorial.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        StepAdapter stepAdapter = new StepAdapter(tutorialPage);
        rvTutorial.setAdapter(stepAdapter);
    }


    private class StepAdapter extends RecyclerView.Adapter<StepViewHolder> {

        @NonNull
        private final List<GameDetails.Steps> steps;

        public StepAdapter(GameDetails.TutorialPage tutorialPage) {
            steps = new ArrayList<>();
            // tutorialPage must be non-null, while a null step list just leaves the adapter empty;
            // the steps are copied into a new list, so later changes to the page's list are not
            // seen.
            List<GameDetails.Steps> stepsList = tutorialPage.getSteps();
            if (stepsList != null) {
                steps.addAll(stepsList);
            }
        }

        private String getStepText(int position) {
            String text = "";
            try {
                // Turns the two-character sequence backslash-n into a real line break, so a step
                // name written as Open\nGame shows on two lines; any runtime failure, such as a
                // bad position, yields empty text.
                text = StringUtils2.nullToEmpty(steps.get(position).getStepName()).replace("\\n", "\n");
            } catch (RuntimeException ignored) {
            }
            return text;
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
            holder.bindContent(getStepText(position), getItemViewType(position), position);
        }

        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_game_details_tutorial, parent, false);
            return new StepViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }

        @Override
        public int getItemViewType(int position) {
            // For 1 step the only item is TYPE_SINGLE; for 3 steps the types are FIRST, MIDDLE,
            // LAST, and for 2 steps FIRST then LAST.
            if (position == 0) {
                return steps.size() == 1 ? TYPE_SINGLE : TYPE_FIRST;
            } else if (position == steps.size() - 1) {
                return TYPE_LAST;
            }
            return TYPE_MIDDLE;
        }
    }


    private class StepViewHolder extends RecyclerView.ViewHolder {

        private final TextView contentText;
        private final ImageView stepImage;
        private final View leftLine;
        private final View rightLine;


        public StepViewHolder(View view) {
            super(view);
            contentText = itemView.findViewById(R.id.tv_tutorial_content);
            stepImage = itemView.findViewById(R.id.iv_tutorial_step);
            leftLine = itemView.findViewById(R.id.iv_line_left);
            rightLine = itemView.findViewById(R.id.iv_line_right);
            // Item taps open the same tutorial page as taps on the root view.
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void bindContent(String text, int type, int position) {
            contentText.setText(text);
            // 步骤多于图标时使用最后一个图标
            int index = Math.min(position, iconIds.size() - 1);
            // With 3 icons, position 5 uses index 2; an empty icon array gives index -1 here, so
            // the array needs at least one id.
            stepImage.setImageResource(iconIds.get(index));
            updateLines(type);
        }

        private void onItemClicked(View view) {
            openTutorialWeb();
        }

        private void updateLines(int type) {
            if (type == TYPE_SINGLE) {
                leftLine.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                return;
            }
            // First steps hide the left line, last steps hide the right, middle steps show both,
            // so the lines join neighbouring icons.
            leftLine.setVisibility(type == TYPE_FIRST ? View.GONE : View.VISIBLE);
            rightLine.setVisibility(type == TYPE_LAST ? View.GONE : View.VISIBLE);
        }
    }

}
