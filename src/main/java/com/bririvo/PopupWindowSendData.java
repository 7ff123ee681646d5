/*
 * Shows a dialog holding an expandable list whose groups and children come from the
 * "ExpandableMode.json" asset, parsed into ExpandableMode objects and bound through
 * MyExpandableAdapter. Tapping a child passes its group and child positions to the caller's
 * listener and closes the dialog. The back key also closes it.
 */
package com.bririvo;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.dortano.multicriteriasdk.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PopupWindowSendData extends Dialog {
    Context context;
    View popupWindow_view;

    private final ExpandableListView mExpandableListView;

    private final List<ExpandableMode> mExpandableModeList;
    private final MyExpandableAdapter myExpandableAdapter;
    private final OnChildClickListener onChildClickListener;

    /**
     * The context must be an AppCompatActivity, because the constructor casts it to reach the
     * window manager.
     */
    public PopupWindowSendData(Context context, OnChildClickListener onChildClickListener) {
        super(context);
        this.context = context;

        popupWindow_view = LayoutInflater.from(context).inflate(R.layout.pop_send_data, null, false);
        mExpandableListView = popupWindow_view.findViewById(R.id.exlistView);

        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // initView only registers listeners, so it can run before the list data and callback
        // fields are set. The child-click handler reads onChildClickListener at click time, after
        // the constructor has finished.
        initView();

        mExpandableModeList = JsonUtils.fromJsonList(readAssetsFile("ExpandableMode.json", context), ExpandableMode.class);
        myExpandableAdapter = new MyExpandableAdapter(mExpandableModeList, context);

        mExpandableListView.setAdapter(myExpandableAdapter);
        this.onChildClickListener = onChildClickListener;
    }


    private void initView() {
        setContentView(popupWindow_view);

        // Returning false leaves the back key event to normal handling after the dismiss.
        popupWindow_view.findViewById(R.id.exlistView).setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
            return false;
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // With a null listener a child tap neither reports nor closes the dialog.
                if (onChildClickListener != null){
                    onChildClickListener.onChildClick(i,i1);
                    dismiss();
                }
                return false;
            }
        });


    }


    /**
     * readLine drops line terminators, so lines "[" and "{}]" join as "[{}]". On an IOException it
     * logs and returns whatever was read so far, possibly "".
     */
    public String readAssetsFile(String filename, Context context) {
        String content = "";
        BufferedReader reader = null;
        StringBuilder strBuilder = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((content = reader.readLine()) != null) {
                strBuilder.append(content);
            }
        } catch (IOException e) {
            Log.e("PopupWindowSendData", e.toString());
        } finally {
            // reader stays null when opening the asset failed, so there is nothing to close.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("PopupWindowSendData", e.toString());
                }
        }
        return strBuilder.toString();
    }
}
