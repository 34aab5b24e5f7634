/*
 * Shows nothing but a date picker, then finishes. Picking a date posts it on EventBus as a
 * DateEvent holding a yyyy-MM-dd string. Closing the picker without a choice just finishes the
 * activity.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralnerex.everyonewitnessed.event.DateEvent;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.TimeTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DateSelectActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content exists, which the window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTool.addActivity(this);
        selectDate();
    }

    private void selectDate() {
        TimePickerView pvCustomTime = new TimePickerBuilder(DateSelectActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A new formatter is made for each pick, and its pattern matches the one
                // BusinessReportActivity uses for its range strings.
                String selectDate = TimeTool.date2String(date, new SimpleDateFormat("yyyy-MM-dd"));
                DateEvent dateEvent = new DateEvent(selectDate);
                EventBus.getDefault().post(dateEvent);
                ActivityTool.finish(DateSelectActivity.this);
            }
        }).build();
        // Finishing on dismiss keeps the otherwise empty activity from staying open once the
        // picker is closed without a selection.
        pvCustomTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                ActivityTool.finish(DateSelectActivity.this);
            }
        });
        pvCustomTime.show();
    }

}
