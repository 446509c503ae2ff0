/*
 * Runs the ticket search screen: an origin and destination picker, a departure date that starts as
 * tomorrow, a history list of past searches that can be shown or hidden, and a quick-ticket card
 * for the first loaded order summary. Station and date choices come back through onActivityResult
 * under request codes 1 to 3. Stations are stored as NameValue tags on the text views, and
 * searchTickets reads those tags to record a history entry and open the booking web page.
 * onCreateView binds the views first, and onActivityCreated relies on them to wire listeners, load
 * data and apply the city colour.
 */
package com.norsato.zuoche.ui;

import com.norsato.util.DateUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.booking.vo.OrderSummary;
import com.norsato.zuoche.config.WebPaths;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.SearchTicketMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.NameValue;
import com.norsato.zuoche.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BookingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView startImg;
    private ImageView destImg;
    private View headerView;
    private View searchButton;
    private View exchangeView;
    private View startView;
    private ImageButton backButton;
    private View destView;
    private View departView;
    private ListView historyList;
    private TextView headerTitle;
    private TextView startText;
    private TextView destText;
    private TextView departText;
    private TextView historyTitle;
    /**
     * Departure date sent in the search query; it starts as tomorrow and is replaced by the date
     * picker result.
     */
    private Date departDate;
    private View ticketOptionView;
    private ImageView exchangeImg;
    /**
     * Colour string from the city settings, compared literally in applyTheme to pick a button
     * drawable.
     */
    private String themeColor;
    /**
     * This class reads and replaces the adapter's list field directly, so history order is
     * controlled here.
     */
    BookingHistoryAdapter historyAdapter;
    ImageView ticketOptionImg;
    View quickTicketView;
    /**
     * Order shown on the quick-ticket card; it stays null until showQuickTickets receives data,
     * and onClick checks for that.
     */
    OrderSummary quickTicket;
    /*
     * header 右边按钮
     */

    private ImageButton rightButton;

    TextView quickStationText;

    TextView quickDateText;

    TextView quickTimeText;
    /*
     * handler
     */
    Handler bookingHandler = new BookingHandler(BookingFragment.this);
    /*
     * handler 结束
     */

    private void applyTheme() {
        // Read again on every call, so onHiddenChanged can pick up a colour that changed while the
        // fragment was hidden.
        themeColor = ((CityVisibility) systemService).getUserColor();
        View[] views = new View[]{startImg, destImg, headerView, exchangeImg};
        for (View view : views) {
            // Views missing from the layout come back null from findViewById and are skipped.
            if (view != null) {
                int color = Color.parseColor(themeColor);
                view.setBackgroundColor(color);
            }
        }
        // Unlike the array above, historyTitle is not null-checked, and Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        int color = Color.parseColor(themeColor);
        historyTitle.setTextColor(color);
        // Each of the three known colour strings maps to its own button drawable; any other colour
        // leaves the search button background unchanged.
        if (themeColor.equals("#55c677")) {
            searchButton
                    .setBackgroundResource(R.drawable.btn_green);
        } else if (themeColor.equals("#dd3f5e")) {
            searchButton
                    .setBackgroundResource(R.drawable.btn_red);
        } else if (themeColor.equals("#3398CC")) {
            searchButton
                    .setBackgroundResource(R.drawable.btn_blue);
        }
    }

    /**
     * 加载快速车票
     */
    private void loadQuickTicket() {
        // Quick tickets are loaded only for a normal user, on a new thread so the UI thread is not
        // held; other users get the card hidden.
        if (hasNormalUser()) {
            new Thread(
                    new LoadBookingTask(this)
            ).

                    start();
        } else {
            quickTicketView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示快速车票组件
     */
    final void showQuickTickets(List data) {
        // A null or empty list hides the card; otherwise only element 0 is shown, and it is cast
        // to OrderSummary.
        if (data == null || data.size() == 0) {
            quickTicketView.setVisibility(View.GONE);
        } else {
            quickTicketView.setVisibility(View.VISIBLE);
            quickTicket = (OrderSummary) data.get(0);
            quickStationText.setText(quickTicket.down);
            quickDateText.setText(quickTicket.formatDepartTime());
            quickTimeText.setText(quickTicket.formatDepartTimeLocal());
        }
    }

    @Override
    protected void onSecondaryMessage() {
        // Reloading here re-checks hasNormalUser, so the card appears or hides to match the
        // current user.
        loadQuickTicket();
    }

    /**
     * 查询车票
     */
    public void searchTickets() {
        // The chosen stations live in the view tags, not the visible text; a missing tag shows a
        // toast and stops before anything is recorded.
        NameValue up = (NameValue) startText.getTag();
        NameValue down = (NameValue) destText.getTag();
        if (up == null) {
            showToast("亲，还没告诉我哪里出发呢~");
            return;
        }
        if (down == null) {
            showToast("亲，还没告诉我要去哪里呢~");
            return;
        }
        // 浏览记录
        String key = up.getName() + ";" + down.getName();

        TrafficRepository repo = (TrafficRepository) traffic;
        SearchTicketMode mode = repo.getSearchTicketMode(key);

        mode.setStart(up.getName());
        mode.setTravelDate(down.getName());
        mode.setEnd(up.getValue());
        mode.setVia(down.getValue());
        mode.refresh();
        mode.flush();

        List list = historyAdapter.list;
        // The duplicate check depends on SearchTicketMode equality; a new entry is put first so
        // the newest search leads, while an existing entry keeps its place.
        if (!list.contains(mode)) {
            List history = new ArrayList();
            history.add(mode);
            history.addAll(list);
            historyAdapter.list = history;
            historyAdapter.notifyDataSetChanged();
        }

        // Both the k-prefixed and plain parameters carry the same station value, e.g. up value "X"
        // gives kUp=X&up=X; the date is formatted with formatIsoBasic.
        String kUp = up.getValue();
        String Up = up.getValue();
        String kDown = down.getValue();
        String Down = down.getValue();
        Date Date = departDate;

        Intent intent = new Intent(getActivity(), BookingWebActivity.class);
        String webUrl = serviceLocator.getSiteUrl() + WebPaths.BOOKING_SEARCH_PATH;
        intent.putExtra("webUrl", webUrl);
        String params = "kUp=" + kUp + "&up=" + Up + "&kDown=" + kDown + "&down=" + Down + "&date="
                + CodecUtil.formatIsoBasic(Date);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyAdapter = new BookingHistoryAdapter(this);
        // The adapter must be set before any item click, because onItemClick compares the clicked
        // list's adapter with historyAdapter.
        historyList.setAdapter(historyAdapter);

        // 初始化出行日期
        Calendar now = Calendar.getInstance();
        // The default departure is one day after now, so describeDay normally returns the tomorrow
        // label at startup.
        now.add(Calendar.DAY_OF_MONTH, 1);
        departDate = now.getTime();
        Date temp = departDate;
        Date nowDate = new Date();
        String departText2;
        // daysBetween takes the departure date first and today second; onActivityResult uses the
        // same order so both labels agree.
        String dateText = AppUtils.describeDay(temp, DateUtils.daysBetween(temp, nowDate));
        // Only the 明天 and 后天 labels get the weekday in front, separated by two spaces; any other
        // label is shown as is.
        if ("明天".equals(dateText) || "后天".equals(dateText)) {
            String travelWeek = AppUtils.formatWeekday(departDate);
            departText2 = travelWeek + "  " + dateText;
        } else {
            departText2 = dateText;
        }
        headerTitle.setText("购票");
        departText.setText(departText2);
        // Click listeners for these six views are attached here rather than in onCreateView; views
        // missing from the layout are skipped.
        View[] views = new View[]{searchButton, startView, destView, exchangeView, departView,
                ticketOptionView};
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(this);
        }
        // header 左侧按钮设置成不可用的
        hide(backButton);
        // Quick tickets, the BookingLoadTask and the theme all run after the views exist, since
        // each one touches bound views.
        loadQuickTicket();

        new BookingLoadTask(this, getActivity()).execute(new String[]{});

        applyTheme();

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.setHandler(handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the date picker, 2 the origin picker and 3 the destination picker;
        // results that are not OK, and the codes 5 and 6 used by the quick-ticket card, are
        // ignored.
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            departDate = (Date) data.getSerializableExtra("departDate");
            String departText2;
            String dateText = AppUtils.describeDay(departDate, DateUtils.daysBetween(departDate, new Date()));
            if ("明天".equals(dateText) || "后天".equals(dateText)) {
                String travelWeek = AppUtils.formatWeekday(departDate);
                departText2 = travelWeek + "  " + dateText;
            } else {
                departText2 = dateText;
            }
            departText.setText(departText2);
        } else if (2 == requestCode && resultCode == Activity.RESULT_OK) {
            // The station is saved as the tag as well as the text, because searchTickets reads
            // only the tag.
            NameValue model = (NameValue) data.getSerializableExtra("stationModel");
            startText.setText(model.getName());
            startText.setTag(model);
        } else if (3 == requestCode && resultCode == Activity.RESULT_OK) {
            NameValue model = (NameValue) data.getSerializableExtra("stationModel");
            destText.setText(model.getName());
            destText.setTag(model);
        }
    }

    @Override
    public void onClick(View view) {
        // Swap works per side: a null side is left as it was, so if only the origin is set, the
        // destination takes it and the origin keeps it too.
        if (view == exchangeView) {
            // 交换数据
            NameValue startValue = (NameValue) startText.getTag();
            NameValue destValue = (NameValue) destText.getTag();
            // 设置数据
            if (destValue != null) {
                startText.setText(destValue.getName());
                startText.setTag(destValue);
            }
            if (startValue != null) {
                destText.setText(startValue.getName());
                destText.setTag(startValue);
            }
        } else if (view == startView) {
            // 选择起点站
            CharSequence obj = startText.getText();
            String station = CodecUtil.toString(obj);
            Intent intent = new Intent(getActivity(), StationChooseActivity.class);
            intent.putExtra("station", CodecUtil.toString(station));
            intent.putExtra("is_start", true);
            // Request code 2 routes the chosen station to the origin branch of onActivityResult.
            startActivityForResult(intent, 2);

        } else if (view == destView) {
            // 选择终点站

            CharSequence obj = destText.getText();
            String station = CodecUtil.toString(obj);
            Intent intent = new Intent(getActivity(), StationChooseActivity.class);
            intent.putExtra("station", CodecUtil.toString(station));
            intent.putExtra("is_start", false);
            // Request code 3 routes the chosen station to the destination branch.
            startActivityForResult(intent, 3);
        } else if (view == departView) {
            // 选择日期
            Intent intent = new Intent(getActivity(), DatePickActivity.class);
            intent.putExtra("fromclass", BookingFragment.class.getName());
            // The current departure date is passed in so the picker can start from it; the result
            // comes back under request code 1.
            intent.putExtra("deptDate", departDate);
            startActivityForResult(intent, 1);
        } else if (view == searchButton) {
            // 查询车票
            searchTickets();
        } else if (view == ticketOptionView) {
            // 购票记录展开或收拢
            boolean shown = historyList.isShown();
            // isShown decides the direction of the toggle, and fill-after keeps the arrow at its
            // final rotation once the animation ends.
            if (shown) {
                // 收拢
                Animation arrowAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.ticket_up);
                LinearInterpolator arrowInterpolator = new LinearInterpolator();
                arrowAnimation.setFillAfter(true);
                arrowAnimation.setInterpolator(arrowInterpolator);
                ticketOptionImg.startAnimation(arrowAnimation);
                // 购票记录收拢
                Animation listAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.ticket_history_out);
                LinearInterpolator listInterpolator = new LinearInterpolator();
                listAnimation.setFillAfter(true);
                listAnimation.setInterpolator(listInterpolator);
                historyList.startAnimation(listAnimation);
                // The list is hidden right after its collapse animation starts.
                hide(historyList);
            } else {
                // 展开
                Animation arrowAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.ticket_down);
                LinearInterpolator arrowInterpolator = new LinearInterpolator();
                arrowAnimation.setFillAfter(true);
                arrowAnimation.setInterpolator(arrowInterpolator);
                ticketOptionImg.startAnimation(arrowAnimation);
                // 购票记录展开
                Animation listAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.ticket_history_in);
                LinearInterpolator listInterpolator = new LinearInterpolator();
                listAnimation.setFillAfter(true);
                listAnimation.setInterpolator(listInterpolator);
                historyList.startAnimation(listAnimation);
                // The list is shown right after its expand animation starts.
                show(historyList);
            }
        } else if (view == quickTicketView) {
            // Taps before any quick ticket has loaded do nothing.
            if (quickTicket != null) {
                // 快速车票
                MobclickAgent.onEvent(getActivity(), "event_quick_tickt");
                String webUrl = serviceLocator.getSiteUrl() + WebPaths.ORDER_DETAIL_PATH;
                String params = new StringBuilder("id=").append(quickTicket.orderId).toString();
                // Users who are not normal users are sent to login first, using request code 5;
                // the detail page opens under request code 6.
                if (!hasNormalUser()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 5);
                } else {
                    Intent intent = new Intent(getActivity(), BookingWebActivity.class);
                    intent.putExtra("webUrl", webUrl);
                    intent.putExtra("params", params);
                    startActivityForResult(intent, 6);
                }
            }
        } else if (view == rightButton) {
            // 消息记录
            Intent intent = new Intent(getActivity(), UserMessageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_view, container, false);

        startImg = (ImageView) view.findViewById(R.id.booking_start_img);
        headerView = view.findViewById(R.id.tvHeaderview);
        destImg = (ImageView) view.findViewById(R.id.booking_dest_img);
        searchButton = view.findViewById(R.id.booking_view_search);
        exchangeView = view.findViewById(R.id.booking_img_exchange);
        startView = view.findViewById(R.id.booking_view_start);
        destView = view.findViewById(R.id.booking_view_dest);
        backButton = (ImageButton) view.findViewById(R.id.btnBackOff);
        departText = (TextView) view.findViewById(R.id.booking_depart_txt);
        startText = (TextView) view.findViewById(R.id.booking_start_tv);
        destText = (TextView) view.findViewById(R.id.booking_dest_tv);
        departView = view.findViewById(R.id.booking_depart_view);
        headerTitle = (TextView) view.findViewById(R.id.tvHeaderTitle);
        historyList = (ListView) view.findViewById(R.id.booking_view_history);
        exchangeImg = (ImageView) view.findViewById(R.id.img_booking_exchange);
        ticketOptionImg = (ImageView) view.findViewById(R.id.ticket_option_img);
        ticketOptionView = view.findViewById(R.id.ticket_option_view);
        historyTitle = (TextView) view.findViewById(R.id.booking_history_tv);
        quickTicketView = view.findViewById(R.id.lv_quick_tk);
        quickStationText = (TextView) view.findViewById(R.id.txt_st_down);
        quickDateText = (TextView) view.findViewById(R.id.txt_depart_date);
        quickTimeText = (TextView) view.findViewById(R.id.txt_depart_time);

        rightButton = (ImageButton) view.findViewById(R.id.v_headRight);

        // Only the quick-ticket card, the header right button and the history list get listeners
        // here; the rest are wired in onActivityCreated.
        quickTicketView.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        historyList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-applying the theme each time the fragment is shown picks up a city colour change made
        // elsewhere.
        if (!hidden) {
            applyTheme();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // This rebuilds both NameValue tags from the stored mode by reversing the field mapping
        // searchTickets used, so searching again sends the same parameters.
        if (adapter == historyAdapter) {
            SearchTicketMode mode = (SearchTicketMode) historyAdapter.list.get(position);
            NameValue start = new NameValue();
            String startName = mode.getStart();
            start.setName(startName);
            String endName = mode.getEnd();
            start.setValue(endName);
            startText.setText(start.getName());
            startText.setTag(start);

            NameValue end = new NameValue();
            String date = mode.getTravelDate();
            end.setName(date);
            String loca = mode.getVia();
            end.setValue(loca);
            destText.setText(end.getName());
            destText.setTag(end);
        }
    }

}
