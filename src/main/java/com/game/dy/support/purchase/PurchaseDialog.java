/*
 * Channel chooser: a dialog that is also the ListAdapter of its own ListView, with each row being
 * a Button made by addChannel. The dialog is sized to 60% of the display width. A button click
 * dismisses the dialog and opens DYPurchaseManager's fee prompt for that option. Data-set
 * observers are not kept, so the list gets no notice of changes. Call initChannels and addChannel
 * before show.
 */
package com.game.dy.support.purchase;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.game.dy.support.DYSupportActivity;

import java.util.ArrayList;

public class PurchaseDialog extends Dialog implements ListAdapter{
	private ListView listView;
	private ArrayList channelButtons;
	
	public PurchaseDialog(){
		super(DYSupportActivity.getInstance(), R.style.Purchase_Dialog);
		setContentView(R.layout.purchase_dialog);
		int width = DYSupportActivity.getInstance().getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// E.g. a 1280-pixel-wide display gives a dialog 768 pixels wide.
		params.width = (int)(width * 0.6);
		getWindow().setAttributes(params);
		this.channelButtons = new ArrayList();
		this.listView = this.findViewById(R.id.purchase_list);
		// The button list must exist before this call, since the ListView will query getCount
		// through this adapter.
		this.listView.setAdapter(this);
	}
	
	/**
	 * Each call appends one button; the info is captured, so the click acts on that option.
	 */
	public final void addChannel(final DYPurchaseInfo info){
		Button button = new Button(DYSupportActivity.getInstance());
		button.setText(info.getChannelName());
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				PurchaseDialog.this.dismiss();
				DYPurchaseManager.notifyPayDialog(info);
			}
		});
		this.channelButtons.add(button);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return this.channelButtons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup){
		// Returns the stored button for the position and ignores convertView, so each row keeps
		// its own Button object.
		return (View)this.channelButtons.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public final void initChannels(){
		this.channelButtons.clear();
	}

	@Override
	public boolean isEmpty() {
		return this.channelButtons.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows themselves are not selectable; clicks are handled by each Button's own listener.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	
	}
}
