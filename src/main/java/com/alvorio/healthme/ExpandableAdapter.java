/*
 * Supplies an ExpandableListView with rows built from two index-aligned lists of string maps: one
 * map per group and, at the same index, a list of maps for that group's children. Each row view is
 * inflated new on every call. The name, remark and image keys are read from the maps, and images
 * are resolved by drawable name at run time. Positions serve as ids, so ids do not stay stable
 * when the data changes.
 */
package com.alvorio.healthme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Group maps are read through the keys "group_nm", "img_nm" and "remark".
	 */
	List<Map<String,String>> groups;
	/**
	 * Entry i holds the children of group i, so this list needs at least as many entries as
	 * groups, or getChildrenCount throws.
	 */
	List<List<Map<String,String>>> childs;
	private Context context;

	public ExpandableAdapter(Context context, 
			List<Map<String,String>> groups, List<List<Map<String,String>>> childs) {
		this.groups = groups;
		this.childs = childs;
		this.context = context;
	}
	
	/**
	 * Returns the raw map, and callers cast it to read keys.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return this.childs.get(groupPosition).get(childPosition);
	}
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		RelativeLayout relativeLayout;
		String child_nm = (String) ((Map) getChild(groupPosition, childPosition)).get("child_nm");
		String child_img_nm = (String) ((Map) getChild(groupPosition, childPosition)).get("child_img_nm");
		String ChildRmkTxt = (String) ((Map) getChild(groupPosition, childPosition)).get("child_rmk_nm");
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A remark is appended in parentheses, e.g. "Apple" with remark "raw" becomes "Apple
		// (raw)".
		if (ChildRmkTxt != null){
			child_nm = child_nm + " ("+ChildRmkTxt+")";
		}
		
		// convertView is ignored and the layout is inflated with no parent, so each call builds a
		// new view.
		relativeLayout = (RelativeLayout)li.inflate(R.layout.bodybnfychld, null);

		TextView txtSrchItem2 = (TextView) relativeLayout.findViewById(R.id.chldbodybnfy);
		txtSrchItem2.setText(child_nm);
		
		ImageView AndroidImageView = (ImageView) relativeLayout.findViewById(R.id.imgLeft);
		// A child with no image name gets ". " in front of its text, which already includes any
		// remark.
		if (child_img_nm == null) {
			txtSrchItem2.setText(". "+ child_nm);
		}
			
		// getIdentifier returns 0 when no drawable has that name, which includes the literal name
		// "null" when no image name was given.
		int resID = context.getResources().getIdentifier(
				"com.alvorio.healthme:drawable/" + child_img_nm, null, null);
		AndroidImageView.setImageResource(resID);
		ImageView imgRight = (ImageView) relativeLayout.findViewById(R.id.imgbodybnfy);
		imgRight.setImageResource(R.drawable.nextitem);

		return relativeLayout;
	}
	
	
	public int getChildrenCount(int groupPosition) {
		return this.childs.get(groupPosition).size();
	}
	
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		RelativeLayout relativeLayout;
		String group_nm = this.groups.get(groupPosition).get("group_nm");
		String img_nm = this.groups.get(groupPosition).get("img_nm");
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		relativeLayout = (RelativeLayout)li.inflate(R.layout.bodybnfygrp, null);
		TextView txtSrchItem2 = (TextView) relativeLayout.findViewById(R.id.fd_typ_nm);
		txtSrchItem2.setText(group_nm);
		ImageView AndroidImageView = (ImageView) relativeLayout.findViewById(R.id.imgLeft);	

		// Groups without an image name fall back to the app icon drawable.
		if(img_nm == null){img_nm = "healthmeicon";}
		int resID = context.getResources().getIdentifier(
				"com.alvorio.healthme:drawable/" + img_nm, null, null);
		AndroidImageView.setImageResource(resID);
		
		TextView txtRemark = (TextView) relativeLayout.findViewById(R.id.txtRemark);
		String Remark = this.groups.get(groupPosition).get("remark");	
		txtRemark.setText(Remark);
		ImageView img = (ImageView) relativeLayout.findViewById(R.id.imggrp);
		// The arrow image tracks the expansion state because the list's default group indicator is
		// removed.
		if(isExpanded){
			img.setImageResource(R.drawable.collapse);
		}
		else{
			img.setImageResource(R.drawable.expand);
		}
		return relativeLayout;
	}	
	
	
	/**
	 * Ids are plain positions, so they are reported as not stable.
	 */
	public boolean hasStableIds() {
		return false;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
