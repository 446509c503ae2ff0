/*
 * Caches the subviews of one chat row, all looked up once in the constructor so later code can
 * reach them without another lookup. It holds views for both the service side and the user side,
 * plus the shared send time and end views. Any id missing from the passed layout leaves its field
 * null.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.myview.CircleImageView;

class ServiceItemHolder {
    final ChatRecordAdapter chatRecordAdapter;
    TextView serviceContent;
    ImageView serviceImage;
    CircleImageView userIcon;
    TextView userContent;
    ImageView userImage;
    TextView sendTime;
    View serviceEndView;
    TextView endViewText;
    View serviceConsultView;
    View userConsultView;
    TextView serviceScore;
    ImageView userSendingImage;

    ServiceItemHolder(ChatRecordAdapter adapter, View view) {
        this.chatRecordAdapter = adapter;
        CircleImageView serviceIcon = (CircleImageView)view.findViewById(R.id.service_icon);
        this.serviceContent = (TextView)view.findViewById(R.id.service_content);
        this.serviceImage = (ImageView)view.findViewById(R.id.service_conimg);
        this.userIcon = (CircleImageView)view.findViewById(R.id.user_icon);
        this.userContent = (TextView)view.findViewById(R.id.user_content);
        this.userImage = (ImageView)view.findViewById(R.id.user_conimg);
        this.sendTime = (TextView)view.findViewById(R.id.send_time);
        this.serviceEndView = view.findViewById(R.id.service_end_view);
        this.endViewText = (TextView)view.findViewById(R.id.endview_text);
        this.serviceConsultView = view.findViewById(R.id.servier_consult_view);
        this.userConsultView = view.findViewById(R.id.user_consult_view);
        this.serviceScore = (TextView)view.findViewById(R.id.service_score);
        this.userSendingImage = (ImageView)view.findViewById(R.id.user_sending_img);
    }
}
