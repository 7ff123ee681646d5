/*
 * Feeds an expandable list from ExpandableMode groups, each with a name and an optional list of
 * children that each show a child name. The count and getter methods return zero or null when the
 * group list or a child list is null. Views are reused when the list passes one in and are
 * inflated otherwise.
 */
package com.bririvo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private final List<ExpandableMode> mExpandableModeList;
    private final Context mContext;


    public MyExpandableAdapter(List<ExpandableMode> expandableModeList, Context context) {
        mExpandableModeList = expandableModeList;
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mExpandableModeList == null ? 0 : mExpandableModeList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (mExpandableModeList == null) {
            return 0;
        } else {
            List<ExpandableMode.ChildDataBean> childData = mExpandableModeList.get(i).getChildData();
            return childData != null ? childData.size() : 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return mExpandableModeList == null ? null : mExpandableModeList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        if (mExpandableModeList == null)
            return null;
        List<ExpandableMode.ChildDataBean> childData = mExpandableModeList.get(i).getChildData();
        return childData != null ? childData.get(i1) : null;
    }

    /**
     * Every group and child reports id 0, and hasStableIds is false, so ids do not identify items.
     */
    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is, and only its text is reset.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group, viewGroup, false);
        ExpandableMode expandableMode = mExpandableModeList.get(i);
        String groupName = expandableMode.getGroupName();

        ((TextView) view.findViewById(R.id.item_group_name_tv)).setText(groupName);

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_child, viewGroup, false);
        ExpandableMode.ChildDataBean childDataBean = mExpandableModeList.get(i).getChildData().get(i1);

        ((TextView) view.findViewById(R.id.item_child_name_tv)).setText(childDataBean.getChildName());

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // All children can be selected, so child clicks reach the list's listener.
        return true;
    }


    /**
     * Looks up a mipmap resource id by name in this app's package; getIdentifier returns 0 when no
     * such resource exists.
     */
    public int getImageMipmapRes(Context context, String res) {
        return context.getResources().getIdentifier(res, "mipmap", context.getPackageName());
    }
}
