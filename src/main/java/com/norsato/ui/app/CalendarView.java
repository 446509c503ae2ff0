/*
 * Builds a month calendar as a horizontal pager of fragments, one page per month. A page index is
 * (years since 1900) × 12 + zero-based month, which matches Date.getYear() and getMonth(). init
 * stacks the pager, an optional hidden month picker and a swipe-tip overlay inside this frame.
 * Each page fragment writes year, month and currentDate into this view, then calls
 * createPageLayout, which builds the title, weekday header and 6×7 day grid and fills it with
 * fillMonthGrid. Day data stored through addDayInfo or putDayInfo is applied on the next fill or
 * after notifyChanged.
 */
package com.norsato.ui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

import com.norsato.R;
import com.norsato.ui.myview.CornerLabelView;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends FrameLayout implements View.OnClickListener {
    public static final int backgroundGray = Color.parseColor("#F3F3F3");
    /**
     * Static, so every constructor overwrites it. All instances and page fragments use the values
     * from the most recently created view.
     */
    protected static int screenWidth;
    protected static Context context;
    private final int normalTextColor = Color.parseColor("#ffffff");
    private final int whiteColor = Color.parseColor("#ffffff");
    private final int headerBackgroundColor = whiteColor;
    private final int accentColor = Color.parseColor("#fa6648");
    private final int weekdayTextColor = Color.parseColor("#7d8488");
    private final int dayTextColor = Color.parseColor("#ff564b4b");
    private final int selectedMonthColor = Color.parseColor("#FA6648");
    protected Drawable sameMonthBackground;
    protected View toggleView;
    protected ViewPager viewPager;
    protected CalendarPagerAdapter adapter;
    protected FrameLayout pickerContainer;
    /**
     * Year as years since 1900. month is zero-based. Both are shared working state that each page
     * fill reads, so they must be set right before createPageLayout or fillMonthGrid.
     */
    protected int year;
    protected int month;
    protected LinearLayout currentLayout;
    /**
     * First day of the month being filled. Its weekday and day count decide the grid layout.
     */
    protected Date currentDate, lastDate;
    protected FragmentManager fragmentManager;
    protected Drawable todayBackground;
    protected FrameLayout tipLayout;
    protected SharedPreferences preferences;
    DateSelectListener dateListener;
    private TextView prevMonthButton;
    private TextView nextMonthButton;
    private DateViewRenderer dayDecorator;

    /**
     * A 6×7 grid of date strings for the page filled last. Every fill overwrites it.
     */
    private String[][] dateGrid = (String[][]) Array.newInstance(String.class, new int[]{6, 7});
    private String headerPrefix = "";
    private String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Maps "yyyy-MM-dd" keys built by formatDate to CalendarDay entries. A second entry for the
     * same day replaces the first.
     */
    protected Map dayInfoMap = new HashMap();
    /**
     * Same pattern as formatDate output, so grid keys can be parsed back into Date objects for the
     * decorator.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    protected boolean pickerVisible = true;
    protected boolean tipEnabled = true;
    protected LinearLayout monthPanel;
    /**
     * Preference key that remembers whether the swipe tip should still be shown.
     */
    private String preferenceKey = "flag_calendar_user";
    protected Resources resources;

    public CalendarView(Context context) {
        super(context);
        resources = this.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        CalendarView.context = context;
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = this.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        CalendarView.context = context;
    }

    public void setDayDecorator(DateViewRenderer dayDecorator) {
        this.dayDecorator = dayDecorator;
    }

    /**
     * Index of the current month in the pager numbering. The year is reduced by 1900 to match
     * Date.getYear().
     */
    private int currentMonthIndex() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR) - 1900) * 12
                + calendar.get(Calendar.MONTH);
    }

    @SuppressLint("NewApi")
    private void createPageLayout(LinearLayout pageContainer) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        titleLayout.setBackgroundColor(normalTextColor);
        titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, AppUtils.dipToPx(resources.getDisplayMetrics(),
                40)));
        pageContainer.addView(titleLayout);

        TextView monthYearTitle = new TextView(context);
        monthYearTitle.setGravity(Gravity.CENTER);
        monthYearTitle.setTextSize(14);
        monthYearTitle.setTextColor(accentColor);
        monthYearTitle.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, AppUtils.dipToPx(resources.getDisplayMetrics(),
                40), 0));
        titleLayout.addView(monthYearTitle);

        prevMonthButton = new TextView(context);
        LinearLayout.LayoutParams prevBtnParams = new LinearLayout.LayoutParams(
                AppUtils.dipToPx(resources.getDisplayMetrics(), 60),
                AppUtils.dipToPx(resources.getDisplayMetrics(), 40), 0.7f);
        prevMonthButton.setLayoutParams(prevBtnParams);
        prevMonthButton.setGravity(Gravity.CENTER);
        prevMonthButton.setTextColor(accentColor);
        // This listener is replaced by the previous-page listener set below, because a view keeps
        // only its last click listener.
        prevMonthButton.setOnClickListener(this);
        prevMonthButton.setText("<<上月");
        titleLayout.addView(prevMonthButton);
        prevMonthButton.setOnClickListener(new PreviousPageClickListener(this));

        nextMonthButton = new TextView(context);
        RelativeLayout.LayoutParams nextBtnParams = new RelativeLayout.LayoutParams(
                AppUtils.dipToPx(resources.getDisplayMetrics(), 60),
                AppUtils.dipToPx(resources.getDisplayMetrics(), 40));
        nextBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextMonthButton.setLayoutParams(nextBtnParams);
        nextMonthButton.setGravity(Gravity.CENTER);
        nextMonthButton.setTextColor(accentColor);
        nextMonthButton.setOnClickListener(this);
        nextMonthButton.setText("下月>>");
        nextMonthButton.setOnClickListener(new NextPageClickListener(this));
        titleLayout.addView(nextMonthButton);

        View titleDivider = new View(context);
        titleDivider.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, AppUtils.dipToPx(resources.getDisplayMetrics(), 1),
                0));
        titleDivider.setBackgroundColor(accentColor);
        pageContainer.addView(titleDivider);

        LinearLayout weekdayHeaderRow = new LinearLayout(context);
        weekdayHeaderRow.setBackgroundColor(headerBackgroundColor);
        weekdayHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        // The header takes weight 0.7 against 7 for the day rows, sharing the height of the page.
        weekdayHeaderRow.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.7f));
        pageContainer.addView(weekdayHeaderRow);

        LinearLayout daysContainer = new LinearLayout(context);
        daysContainer.setOrientation(LinearLayout.VERTICAL);
        daysContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 7));
        pageContainer.addView(daysContainer);
        daysContainer.setBackground(resources.getDrawable(R.drawable.calendar_bg));

        // Weekday names start on Sunday, matching Date.getDay() where 0 is Sunday. The two weekend
        // columns get the accent color.
        for (int i = 0; i < 7; i++) {
            TextView dayNameText = new TextView(context);
            dayNameText.setGravity(Gravity.CENTER);
            dayNameText.setText(weekdayNames[i]);
            dayNameText.getPaint().setFakeBoldText(true);
            dayNameText.setTextColor(weekdayTextColor);
            if (weekdayNames[i].equalsIgnoreCase("周日")
                    || weekdayNames[i].equalsIgnoreCase("周六")) {
                dayNameText.setTextColor(accentColor);
            }
            dayNameText.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1));
            weekdayHeaderRow.addView(dayNameText);
        }

        // Always 6 rows of 7 cells, enough for any month whose first day falls late in the week.
        // Each cell gets a click listener bound to this page.
        for (int i = 0; i < 6; i++) {
            LinearLayout weekRow = new LinearLayout(context);
            weekRow.setOrientation(LinearLayout.HORIZONTAL);
            weekRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1));
            daysContainer.addView(weekRow);

            for (int j = 0; j < 7; j++) {
                TextView dayCell = new CornerLabelView(context);
                dayCell.setGravity(Gravity.CENTER);
                dayCell.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 1));
                weekRow.addView(dayCell);
                dayCell.setOnClickListener(new DateClickListener(
                        this, pageContainer));
            }
        }
        // Needs year, month and currentDate to be set already. The page fragment sets them right
        // before this call.
        fillMonthGrid(pageContainer);
    }

    /**
     * Takes a year offset from 1900 and a zero-based month. For example, month 0 and day 5 give
     * the parts "01" and "05".
     */
    private static String formatDate(int year, int month, int day) {
        String yearStr = padNumber(year + 1900, 4);
        String monthStr = padNumber(month + 1, 2);
        String dayStr = padNumber(day, 2);
        return yearStr + "-" + monthStr + "-" + dayStr;
    }

    /**
     * Adds leading zeros to short values. For 2 digits, 7 becomes "07"; other values are returned
     * without padding.
     */
    private static String padNumber(int value, int digits) {

        if (digits == 2) {
            if (value < 10) {
                return CacheKeyUtils.concat("0", value);
            }
        }
        if (digits == 4) {
            if (value < 10) {
                return CacheKeyUtils.concat("000", value);
            } else if (value < 100 && value > 10) {
                return CacheKeyUtils.concat("00", value);
            } else if (value < 1000 && value > 100) {
                return CacheKeyUtils.concat("0", value);
            }
        }
        return CacheKeyUtils.concat("", value);
    }

    /**
     * clear() resets fields left from the current time, so only year and month decide the result.
     * Example: month 1 in a leap year gives 29.
     */
    private int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year + 1900);
        calendar.set(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Fills one page: the title, the page's month tag, and the 42 cells with trailing days of the
     * previous month, the days of this month, then leading days of the next month.
     */
    private void fillMonthGrid(LinearLayout pageContainer) {
        Date today = new Date();
        String todayDateString = formatDate(today.getYear(), today.getMonth(),
                today.getDate());

        TextView monthYearTitle = (TextView) ((RelativeLayout) pageContainer
                .getChildAt(0)).getChildAt(0);
        int displayYear = year + 1900;
        int displayMonth = month + 1;
        String monthLabel = displayMonth + "月";
        // The month label is searched for in the title below, so the span lands on it even when
        // headerPrefix is put in front.
        String titleString = displayYear + "年\t" + monthLabel;

        if (!CodecUtil.isNullOrEmpty(headerPrefix)) {
            titleString = headerPrefix + "\t" + titleString;
        }

        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(
                titleString);

        int monthIndex = titleString.indexOf(monthLabel);
        titleBuilder.setSpan(new AbsoluteSizeSpan(16, true), monthIndex,
                monthIndex + monthLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        monthYearTitle.setText(titleBuilder);
        // Stored as year × 12 + month so refreshPage can recover which month this page shows.
        pageContainer.setTag(R.id.caleandarTag, year * 12 + month);

        // 0 means Sunday, the first column, so the value is also the number of leading cells from
        // the previous month.
        int firstDayOfWeek = currentDate.getDay();
        int daysCount = daysInMonth(currentDate.getYear(),
                currentDate.getMonth());
        int currentDay = 1;
        int displayDayCounter = 1;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                if (row == 0 && col == 0 && firstDayOfWeek != 0) {
                    int prevYear;
                    int prevMonth;

                    if (month == 0) {
                        prevYear = currentDate.getYear() - 1;
                        prevMonth = 11;
                    } else {
                        prevYear = currentDate.getYear();
                        prevMonth = currentDate.getMonth() - 1;
                    }

                    int prevMonthDays = daysInMonth(prevYear, prevMonth);
                    // Example: previous month has 31 days and this month starts on Wednesday (3).
                    // startDay is 29, so cells 0–2 show 29, 30 and 31.
                    int startDay = prevMonthDays - firstDayOfWeek + 1;

                    // Trailing days of the previous month fill the start of the first row
                    for (int c = 0; c < firstDayOfWeek; c++) {
                        int dayNumber = startDay + c;
                        TextView dayView = getDayView(0, c, pageContainer);

                        dayView.setText(Integer.toString(dayNumber));
                        dayView.setTextColor(0xffcccccc);

                        dateGrid[0][c] = formatDate(prevYear, prevMonth,
                                dayNumber);
                        dayView.setTag(dateGrid[0][c]);
                        drawMonthLabel(dateGrid[0][c], dayView, 0);
                        dayView.setBackground(sameMonthBackground);

                        // In previous-month cells the stored day info is applied before the
                        // decorator. In current-month cells the order is reversed, so there the
                        // day info wins.
                        if (dayInfoMap.get(dateGrid[0][c]) != null) {
                            applyDayInfo(dateGrid[0][c], dayView);
                        }
                        if (dayDecorator != null) {
                            Date date = null;
                            try {
                                date = dateFormat.parse(dateGrid[0][c]);
                            } catch (ParseException e) {
                            }
                            if (date != null) {
                                dayDecorator.onDateBound(date, dayView);
                            }
                        }
                    }
                    // Skips past the cells just filled. The loop's col++ then resumes at the first
                    // day of this month.
                    col = firstDayOfWeek - 1;
                } else {
                    TextView dayView = getDayView(row, col, pageContainer);

                    // When the month runs out, the remaining cells continue with the next month,
                    // counted from 1 by displayDayCounter.
                    if (currentDay <= daysCount) {
                        dateGrid[row][col] = formatDate(currentDate.getYear(),
                                currentDate.getMonth(), currentDay);
                        dayView.setText(Integer.toString(currentDay));
                        dayView.setTextColor(dayTextColor);
                        dayView.setTag(dateGrid[row][col]);
                        drawMonthLabel(dateGrid[row][col], dayView, 1);
                        dayView.setBackground(sameMonthBackground);

                        // Today's cell gets the today background and the text "今天" in place of its
                        // number. Day info applied afterwards can still replace that text.
                        if (todayDateString.equals(dateGrid[row][col])) {
                            dayView.setBackgroundDrawable(todayBackground);
                            SpannableStringBuilder todayBuilder = new SpannableStringBuilder(
                                    "今天");

                            int todayIndex = "今天".indexOf("今天");
                            todayBuilder.setSpan(new ForegroundColorSpan(weekdayTextColor),
                                    todayIndex, todayIndex + 2,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            dayView.setText(todayBuilder);
                        }
                        if (dayDecorator != null) {
                            Date date = null;
                            try {
                                date = dateFormat.parse(dateGrid[row][col]);
                            } catch (ParseException e) {
                            }
                            if (date != null) {
                                dayDecorator.onDateBound(date, dayView);
                            }
                        }
                        if (dayInfoMap.get(dateGrid[row][col]) != null) {
                            applyDayInfo(dateGrid[row][col], dayView);
                        }
                        currentDay++;
                    } else {
                        // December (11) rolls over to January of the following year.
                        if (month == 11) {
                            dateGrid[row][col] = formatDate(
                                    currentDate.getYear() + 1, 0,
                                    displayDayCounter);
                        } else {
                            dateGrid[row][col] = formatDate(
                                    currentDate.getYear(),
                                    currentDate.getMonth() + 1,
                                    displayDayCounter);
                        }
                        dayView.setText(Integer.toString(displayDayCounter));
                        dayView.setTextColor(0xffcccccc);
                        dayView.setTag(dateGrid[row][col]);
                        drawMonthLabel(dateGrid[row][col], dayView, 2);
                        dayView.setBackground(sameMonthBackground);

                        if (dayInfoMap.get(dateGrid[row][col]) != null) {
                            applyDayInfo(dateGrid[row][col], dayView);
                        }
                        if (dayDecorator != null) {
                            Date date = null;
                            try {
                                date = dateFormat.parse(dateGrid[row][col]);
                            } catch (ParseException e) {
                            }
                            if (date != null) {
                                dayDecorator.onDateBound(date, dayView);
                            }
                        }
                        displayDayCounter++;
                    }
                }
            }
        }
    }

    /**
     * Replaces the cell text only when the entry has text. The entry's column value is always
     * applied as the background color and its row value as the text color.
     */
    private void applyDayInfo(String dateKey, TextView dayView) {
        CalendarDay dayInfo = (CalendarDay) dayInfoMap.get(dateKey);
        if (dayInfo != null) {
            if (!CodecUtil.isNullOrEmpty(dayInfo.text)) {
                dayView.setText(dayInfo.text);
            }
            int bgColor = dayInfo.column;
            int textColor = dayInfo.row;
            dayView.setBackgroundColor(bgColor);
            dayView.setTextColor(textColor);
        }
    }

    /**
     * On the first day of a month, the day number is replaced with the month name. offset is 0 for
     * the previous, 1 for the shown and 2 for the next month, added to the zero-based month. For
     * example, month 4 gives 4, 5 and 6. Only the shown month's label gets the selected color.
     */
    private void drawMonthLabel(String dateKey, TextView dayView, int offset) {
        String[] dateParts = dateKey.split("-");
        if (dateParts[2].equals("01")) {
            int monthValue = month + offset;
            // Wraps the next-month label after December: month 11 + 2 = 13 becomes 1.
            if (monthValue > 12) {
                monthValue = 1;
            }
            dayView.setText(monthValue + "月");
            dayView.setTextColor(1 == offset ? selectedMonthColor : 0xffcccccc);
        }
    }

    public void addDayInfo(Date date, int bgColor, String text) {
        // A text color of -1 is the int for opaque white in Android color values.
        addDayInfo(date, bgColor, text, -1);
    }

    /**
     * The stored text is the day of the month, followed by the given text on a new line when one
     * is given. It appears when a page is next filled or notifyChanged is called.
     */
    public void addDayInfo(Date date, int bgColor, String text, int textColor) {
        CalendarDay dayInfo = new CalendarDay(this, date, date.getDate()
                + (!CodecUtil.isNullOrEmpty(text) ? CacheKeyUtils.concat("\n", text) : "")
                + "", bgColor, textColor);
        putDayInfo(dayInfo);
    }

    /**
     * Keyed by the same date string the grid builds, so the entry is found for the matching cell
     * in any month's page, including overflow cells.
     */
    public void putDayInfo(CalendarDay dayInfo) {
        if (dayInfo != null) {
            Date date = dayInfo.date;
            dayInfoMap.put(
                    formatDate(date.getYear(), date.getMonth(), date.getDate()),
                    dayInfo);
        }
    }

    /**
     * Child 3 of a page is the day-rows container built in createPageLayout.
     */
    private TextView getDayView(int row, int col, LinearLayout pageContainer) {
        return (TextView) ((LinearLayout) ((LinearLayout) pageContainer
                .getChildAt(3)).getChildAt(row)).getChildAt(col);
    }

    public void setDateListener(DateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    @SuppressLint("ValidFragment")
    public static class CalendarPagerFragment extends Fragment {
        private int page;
        CalendarView calendarView;

        public CalendarPagerFragment() {
        }

        /**
         * Holds the calendar directly. A fragment created by the system uses the no-argument
         * constructor and has to find the calendar in onCreateView instead.
         */
        public CalendarPagerFragment(CalendarView calendarView) {
            this.calendarView = calendarView;
        }

        @SuppressLint("ValidFragment")
        public CalendarPagerFragment newInstance(int page,
                                                 CalendarView calendarView) {
            CalendarPagerFragment pageFragment = new CalendarPagerFragment(
                    calendarView);
            Bundle args = new Bundle();
            args.putInt("page", page);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Fails if the fragment was created without arguments. newInstance always sets them.
            page = getArguments().getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                                 Bundle savedInstanceState) {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            // Square pages: the height equals the screen width.
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, screenWidth));
            // A fragment rebuilt by the fragment manager takes the calendar that hosts its pager.
            if (calendarView == null && parent != null
                    && parent.getParent() instanceof CalendarView) {
                calendarView = (CalendarView) parent.getParent();
            }
            // Without a calendar the page stays empty rather than filling a grid.
            if (calendarView == null) {
                return container;
            }

            // Writes this page's month into the shared calendar fields before building. Example:
            // page 1201 gives year 100 and month 1.
            calendarView.year = page / 12;
            calendarView.month = (page % 12);
            calendarView.currentDate = new Date(calendarView.year,
                    calendarView.month, 1);
            container.setTag(CodecUtil.toString(calendarView.month + 1));
            calendarView.createPageLayout(container);
            return container;
        }
    }

    public void hidePicker() {
        pickerVisible = false;
        Animation slideOut = AnimationUtils.loadAnimation(context,
                R.anim.slide_down_out);
        slideOut.setDuration(300);
        slideOut.setAnimationListener(new HideAnimationListener(this));
        // clearAnimation cancels any running slide so the new one starts from its own first frame.
        pickerContainer.clearAnimation();
        pickerContainer.startAnimation(slideOut);
    }

    public void clearDayInfo() {
        dayInfoMap.clear();
    }

    public void showPicker() {
        pickerVisible = false;
        Animation slideIn = AnimationUtils
                .loadAnimation(context, R.anim.slide_up_in);
        slideIn.setDuration(300);
        slideIn.setAnimationListener(new ShowAnimationListener(this));
        pickerContainer.clearAnimation();
        pickerContainer.startAnimation(slideIn);
    }

    /**
     * pickerContainer exists only after init was called with showHeader true.
     */
    public void togglePicker() {
        boolean visible = pickerContainer.getVisibility() == View.VISIBLE;
        if (visible) {
            hidePicker();
        } else {
            showPicker();
        }
    }

    /**
     * The visible page is refilled at once. Other page views held by the pager are refilled 300 ms
     * later through LayoutRunnable.
     */
    public void notifyChanged() {
        if (null != currentLayout) {
            refreshPage(currentLayout);
            // The loop checks the pager's first three children. Any that are missing are skipped.
            for (int i = 0; i < 3; i++) {
                LinearLayout pageLayout = (LinearLayout) viewPager
                        .getChildAt(i);
                if (pageLayout != null && pageLayout != currentLayout) {
                    postDelayed(new LayoutRunnable(this, pageLayout), 300);
                }
            }
        }
    }

    /**
     * Restores year, month and currentDate from the page's tag before filling, since the shared
     * fields may belong to another page.
     */
    void refreshPage(LinearLayout container) {
        int pageTag = CodecUtil.decodeInt(CodecUtil.toString(container
                .getTag(R.id.caleandarTag)));
        year = pageTag / 12;
        month = pageTag % 12;

        currentDate = new Date(year, month, 1);
        fillMonthGrid(container);
    }

    @Override
    public void onClick(View view) {
        if (toggleView == view) {
            togglePicker();
        } else {
            // Closing the tip saves the flag as false, so init skips the overlay from then on. The
            // overlay fades out over 300 ms.
            if (tipLayout == view) {
                tipEnabled = false;
                preferences.edit().putBoolean(this.preferenceKey, tipEnabled)
                        .commit();
                pickerVisible = false;
                Animation fadeOut = AnimationUtils.loadAnimation(context,
                        R.anim.fade_out);
                fadeOut.setDuration(300);
                fadeOut.setAnimationListener(new HideGroupAnimationListener(
                        this));
                tipLayout.clearAnimation();
                tipLayout.startAnimation(fadeOut);
            }
        }
    }

    /**
     * With a null date the pager scrolls to the current month. Otherwise the index is built the
     * same way as the pager's item numbers.
     */
    public void scrollToDate(Date date) {
        int currentMonthIndex = currentMonthIndex();
        int targetIndex = (date != null) ? date.getYear() * 12 + date.getMonth() : currentMonthIndex;
        viewPager.setCurrentItem(targetIndex, true);
    }

    /**
     * Can be called again. removeAllViews drops any earlier pager, picker and tip before they are
     * rebuilt. Children are added in the order pager, picker, tip, so later ones draw on top in
     * this frame.
     */
    public void init(FragmentManager fragmentManager, Date initialDate, boolean showHeader) {
        // The tip flag defaults to true, so the overlay appears until the user dismisses it once.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        tipEnabled = preferences.getBoolean(this.preferenceKey, true);
        this.removeAllViews();

        sameMonthBackground = resources
                .getDrawable(R.drawable.style_bg_cal_same_calcolor);
        resources.getDrawable(R.drawable.style_bg_cal_diff_calcolor);
        todayBackground = resources
                .getDrawable(R.drawable.style_bg_border_cal_today);

        viewPager = new ViewPager(context);

        this.fragmentManager = fragmentManager;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, screenWidth);
        viewPager.setLayoutParams(layoutParams);
        // The pager gets a fixed view id, which fragment-based pager adapters use as the container
        // their page fragments are attached to.
        viewPager.setId(R.id.calendarView);
        viewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ANIMATION_CACHE);

        int currentMonthIndex = currentMonthIndex();
        int targetIndex = (initialDate != null) ? initialDate.getYear() * 12 + initialDate.getMonth() : currentMonthIndex;

        adapter = new CalendarPagerAdapter(this, this.fragmentManager,
                this);
        viewPager.setAdapter(adapter);
        // Opens on the requested month without animation. With a null date it opens on the current
        // month.
        viewPager.setCurrentItem(targetIndex);
        this.addView(viewPager);
        if (showHeader) {
            pickerContainer = new FrameLayout(context);
            // The picker starts hidden. togglePicker decides between show and hide from this
            // visibility.
            pickerContainer.setVisibility(View.GONE);
            pickerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth, screenWidth, 1f));
            this.addView(pickerContainer);

            LinearLayout pickerLayout = new LinearLayout(context);
            pickerLayout.setOrientation(LinearLayout.VERTICAL);
            pickerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            pickerContainer.addView(pickerLayout);

            toggleView = new View(context);
            toggleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, AppUtils.dipToPx(
                    resources.getDisplayMetrics(), 40), 0));
            pickerLayout.addView(toggleView);
            toggleView.setOnClickListener(this);

            monthPanel = new LinearLayout(context);
            LinearLayout.LayoutParams monthPanelParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

            monthPanel.setOrientation(LinearLayout.VERTICAL);
            monthPanel.setBackgroundColor(whiteColor);
            monthPanel.setLayoutParams(monthPanelParams);
            pickerLayout.addView(monthPanel);

            // Zero-based like Date.getMonth(), and compared below with the 1-based matrix value
            // minus 1 to highlight the current month.
            int currentMonth = (new Date()).getMonth();
            int[][] monthMatrix = {{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}};

            for (int row = 0; row < 3; row++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                monthPanel.addView(rowLayout);

                for (int col = 0; col < 4; col++) {
                    TextView monthText = new TextView(context);
                    monthText.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1));
                    monthText.setGravity(Gravity.CENTER);
                    String monthNumber = CodecUtil.toString(monthMatrix[row][col]);
                    monthText.setBackgroundResource(R.drawable.style_bg_calendar_month);
                    monthText.setText(monthNumber + "月");
                    // The tag holds the zero-based month for MonthClickListener to read.
                    monthText.setTag(monthMatrix[row][col] - 1);
                    monthText
                            .setTextColor((currentMonth == monthMatrix[row][col] - 1) ? Color.parseColor("#54cfb6")
                                    : normalTextColor);
                    monthText.setTextSize(16);
                    rowLayout.addView(monthText);
                    monthText.setOnClickListener(new MonthClickListener(this));
                }
            }

            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#bfbcbb"));
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 2, 0));
            monthPanel.addView(divider);
        }
        // The tip overlay is built last, so it covers the pager until it is tapped.
        if (tipEnabled) {
            tipLayout = new FrameLayout(context);
            tipLayout.setOnClickListener(this);
            tipLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth, screenWidth, 1f));
            tipLayout.setBackgroundColor(resources.getColor(R.color.black_halfalpha));
            this.addView(tipLayout);

            TextView tipTextView = new TextView(context);
            tipTextView.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            tipTextView.setGravity(Gravity.CENTER);
            tipTextView.setTextColor(Color.WHITE);
            tipTextView.setTextSize(18);
            tipTextView.setText("<<\t左右滑动切换月份\t>>");
            tipLayout.addView(tipTextView);
        }
    }
}
