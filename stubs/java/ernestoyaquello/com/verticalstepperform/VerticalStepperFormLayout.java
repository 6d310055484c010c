// Stand-in for vertical-stepper-form's VerticalStepperFormLayout (ernestoyaquello.com.verticalstepperform):
// numbered steps with titles and subtitles; only the active step shows its content, error and
// "Continue" button; the form moves on only from a completed step, and "Confirm", enabled once
// every step is completed, calls sendData.
package ernestoyaquello.com.verticalstepperform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

public class VerticalStepperFormLayout extends LinearLayout {
    private static final int GREY = Color.GRAY;

    private VerticalStepperForm form;
    private int primaryColor = Color.parseColor("#3F51B5");
    private int primaryDarkColor = Color.parseColor("#303F9F");
    private boolean showLine;
    private TextView[] numbers;
    private TextView[] titles;
    private View[] lines;
    private View[] bodies;
    private TextView[] errors;
    private Button[] continues;
    private boolean[] completed;
    private Button confirm;
    private Button previous;
    private Button next;
    private int active = -1;
    private int reached;

    public VerticalStepperFormLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalStepperFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void goToNextStep() {
        if (active >= 0 && completed[active] && active < completed.length - 1) {
            openStep(active + 1);
        }
    }

    public void setActiveStepAsCompleted() {
        if (active < 0) {
            return;
        }
        completed[active] = true;
        errors[active].setVisibility(GONE);
        refresh();
    }

    public void setActiveStepAsUncompleted(String error) {
        if (active < 0) {
            return;
        }
        completed[active] = false;
        errors[active].setText(error);
        errors[active].setVisibility(error == null || error.isEmpty() ? GONE : VISIBLE);
        refresh();
    }

    private void openStep(int step) {
        active = step;
        reached = Math.max(reached, step);
        refresh();
        form.onStepOpening(step);
    }

    private void refresh() {
        boolean all = true;
        for (int i = 0; i < completed.length; i++) {
            boolean open = i == active;
            all &= completed[i];
            bodies[i].setVisibility(open ? VISIBLE : GONE);
            lines[i].setVisibility(open || showLine ? VISIBLE : INVISIBLE);
            continues[i].setEnabled(completed[i]);
            int color = open ? primaryColor : completed[i] ? primaryDarkColor : GREY;
            ((GradientDrawable) numbers[i].getBackground()).setColor(color);
            titles[i].setTextColor(open ? primaryColor : GREY);
        }
        confirm.setEnabled(all);
        if (previous != null) {
            previous.setEnabled(active > 0);
            next.setEnabled(active >= 0 && completed[active] && active < completed.length - 1);
        }
    }

    private void build(String[] steps, String[] subtitles, boolean bottomNavigation) {
        Context c = getContext();
        float dp = c.getResources().getDisplayMetrics().density;
        int n = steps.length;
        numbers = new TextView[n];
        titles = new TextView[n];
        lines = new View[n];
        bodies = new View[n];
        errors = new TextView[n];
        continues = new Button[n];
        completed = new boolean[n];
        LinearLayout list = new LinearLayout(c);
        list.setOrientation(VERTICAL);
        list.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        for (int i = 0; i < n; i++) {
            final int step = i;
            LinearLayout row = new LinearLayout(c);
            LinearLayout left = new LinearLayout(c);
            left.setOrientation(VERTICAL);
            left.setGravity(Gravity.CENTER_HORIZONTAL);
            numbers[i] = new TextView(c);
            numbers[i].setText(String.valueOf(i + 1));
            numbers[i].setTextColor(Color.WHITE);
            numbers[i].setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            numbers[i].setBackground(circle);
            left.addView(numbers[i], new LayoutParams((int) (28 * dp), (int) (28 * dp)));
            lines[i] = new View(c);
            lines[i].setBackgroundColor(Color.LTGRAY);
            left.addView(lines[i], new LayoutParams((int) (1 * dp), 0, 1));
            row.addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            LinearLayout right = new LinearLayout(c);
            right.setOrientation(VERTICAL);
            right.setPadding((int) (12 * dp), 0, 0, (int) (12 * dp));
            LinearLayout header = new LinearLayout(c);
            header.setOrientation(VERTICAL);
            titles[i] = new TextView(c);
            titles[i].setText(steps[i]);
            titles[i].setTextSize(16);
            header.addView(titles[i]);
            if (subtitles != null && i < subtitles.length && subtitles[i] != null) {
                TextView sub = new TextView(c);
                sub.setText(subtitles[i]);
                header.addView(sub);
            }
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (step <= reached && step != active) {
                        openStep(step);
                    }
                }
            });
            right.addView(header);

            LinearLayout body = new LinearLayout(c);
            body.setOrientation(VERTICAL);
            FrameLayout content = new FrameLayout(c);
            View view = form.createStepContentView(i);
            if (view != null) {
                content.addView(view);
            }
            body.addView(content);
            errors[i] = new TextView(c);
            errors[i].setTextColor(Color.RED);
            errors[i].setVisibility(GONE);
            body.addView(errors[i]);
            continues[i] = new Button(c);
            continues[i].setText("Continue");
            continues[i].setVisibility(i < n - 1 ? VISIBLE : GONE);
            continues[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextStep();
                }
            });
            body.addView(continues[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            bodies[i] = body;
            right.addView(body);
            row.addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            list.addView(row);
        }
        // The library adds a numbered confirmation step at the end of the form, while this stub
        // puts a plain Confirm button below the steps, enabled only once every step is completed.
        confirm = new Button(c);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                form.sendData();
            }
        });
        list.addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(c);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (bottomNavigation) {
            LinearLayout nav = new LinearLayout(c);
            previous = new Button(c);
            previous.setText("Previous");
            previous.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (active > 0) {
                        openStep(active - 1);
                    }
                }
            });
            next = new Button(c);
            next.setText("Next");
            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextStep();
                }
            });
            nav.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            nav.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(nav, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        openStep(0);
    }

    public static class Builder {
        private final VerticalStepperFormLayout layout;
        private final String[] steps;
        private String[] subtitles;
        private boolean bottomNavigation;

        private Builder(VerticalStepperFormLayout layout, String[] steps, VerticalStepperForm form) {
            this.layout = layout;
            this.steps = steps;
            layout.form = form;
        }

        /** The layout builds its views in its own context; context is the form's host. */
        public static Builder newInstance(VerticalStepperFormLayout layout, String[] steps,
                                          Context context, VerticalStepperForm form) {
            return new Builder(layout, steps, form);
        }

        public Builder primaryColor(int color) {
            layout.primaryColor = color;
            return this;
        }

        public Builder primaryDarkColor(int color) {
            layout.primaryDarkColor = color;
            return this;
        }

        public Builder stepsSubtitles(String[] subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        public Builder showVerticalLineWhenStepsAreCollapsed(boolean show) {
            layout.showLine = show;
            return this;
        }

        public Builder displayBottomNavigation(boolean display) {
            bottomNavigation = display;
            return this;
        }

        public void init() {
            layout.build(steps, subtitles, bottomNavigation);
        }
    }
}
