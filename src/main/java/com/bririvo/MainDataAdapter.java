/*
 * Lists one device's recent results inside a row, one line per DataBean showing type, value, unit
 * and time. MainAdapter creates it on each bind and passes the row's list through setData, which
 * redraws everything.
 */
package com.bririvo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class MainDataAdapter extends RecyclerView.Adapter<MainDataAdapter.ViewHolder> {
    private List<MainBean.DataBean> dataList;

    public void setData(List<MainBean.DataBean> dataList) {
        // Keeps a reference to the caller's list; a null list shows no lines.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_data_main, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MainBean.DataBean dataBean = dataList.get(i);
        // HGB in the type is shown as Hb, and QC results get a prefix and a trailing colon, e.g. a
        // QC HGB result reads "QC Hb: " while a plain one reads "Hb".
        viewHolder.tvType.setText(dataBean.isQC() ? "QC " + dataBean.getType().replace("HGB","Hb") + ": "
                : dataBean.getType().replace("HGB","Hb"));
        // The leading space separates the value from the type text.
        viewHolder.tvValue.setText(" " + dataBean.getValue());
        viewHolder.tvUnit.setText(dataBean.getUnit());
        viewHolder.tvTime.setText(dataBean.getTestTime());
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvType;

        private TextView tvValue;

        private TextView tvUnit;

        private TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            this.tvType = itemView.findViewById(R.id.tvType);
            this.tvValue = itemView.findViewById(R.id.tvValue);
            this.tvUnit = itemView.findViewById(R.id.tvUnit);
            this.tvTime = itemView.findViewById(R.id.tvTime);
        }

    }
}
