/*
 * Shows the user's orders as myindentlistitem rows with the order id, a status label, a strip of
 * goods thumbnails, the item count, the total paid and action buttons that depend on status. The
 * adapter is the one click listener for every row's buttons: getView stores the row position in
 * each button through setIndex, and onClick reads it back and passes it to a MyIndentActivity
 * method chosen by the view id. The public isManaging flag decides whether the per-row delete icon
 * is shown, taking effect on the next bind.
 */
package com.pelritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.MyIndentActivity;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.bean.IndentInfo;
import com.pelritra.customview.MyIndexImageView;
import com.pelritra.customview.MyIndexLinearLayout;
import com.pelritra.customview.MyIndexTextView;
import com.pelritra.tea.R;

import java.util.List;

public class MyGoodsIndentAdapter extends BaseAdapter implements
		View.OnClickListener {

	// 订单项
	private List<IndentInfo> itemlist;
	// 上下文对象
	private Context context;
	// 图片加载类
	private DisplayImageOptions options;
	private ImageLoader loader;

	/**
	 * Read in getView. After changing it, call notifyDataSetChanged so visible rows show or hide
	 * the delete icon.
	 */
	public Boolean isManaging = false;

	private MyIndentActivity activity;

	public MyGoodsIndentAdapter(Context context, List<IndentInfo> itemlist,
			MyIndentActivity activity) {
		this.context = context;
		this.itemlist = itemlist;
		this.activity = activity;

		// Thumbnails show default120x90 while loading and on failure, stretch to their view, and
		// are cached in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.default120x90)
				.showImageOnLoading(R.drawable.default120x90)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return itemlist.size();
	}

	@Override
	public Object getItem(int position) {
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myindentlistitem, null);
			holder = new ViewHolder();
			holder.indentnumber = (TextView) convertView
					.findViewById(R.id.itemindentnumber);
			holder.paystatement = (TextView) convertView
					.findViewById(R.id.itempaystatement);
			holder.goodslayout = (LinearLayout) convertView
					.findViewById(R.id.itemgoodslistlayout);
			holder.deletebutton = (MyIndexImageView) convertView
					.findViewById(R.id.itemdelete);
			holder.goodsNumber = (TextView) convertView
					.findViewById(R.id.goodsnumtext);
			holder.price = (TextView) convertView.findViewById(R.id.realpay);
			holder.cancle = (MyIndexTextView) convertView
					.findViewById(R.id.cancle_indent);
			holder.delete = (MyIndexTextView) convertView
					.findViewById(R.id.delete_indent);
			holder.paynow = (MyIndexTextView) convertView
					.findViewById(R.id.pay_now_button);
			holder.confirm = (MyIndexTextView) convertView
					.findViewById(R.id.confirm_goods_receive);

			// 设置点击事件接口
			holder.cancle.setOnClickListener(this);
			holder.delete.setOnClickListener(this);
			holder.paynow.setOnClickListener(this);
			holder.confirm.setOnClickListener(this);
			holder.deletebutton.setOnClickListener(this);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Listeners are attached once per inflated row, but the position is refreshed on every
		// bind because a recycled row now stands for a different order. Without this, a click
		// would act on the order the row showed last.
		holder.deletebutton.setIndex(position);
		holder.cancle.setIndex(position);
		holder.delete.setIndex(position);
		holder.paynow.setIndex(position);
		holder.confirm.setIndex(position);

		if (isManaging) {
			holder.deletebutton.setVisibility(View.VISIBLE);
		} else {
			holder.deletebutton.setVisibility(View.GONE);
		}

		holder.indentnumber.setText(itemlist.get(position).getId());
		// orderStatus is 1-based: status 1 reads orderStatusIds[0]. A status of 0, or one above
		// the array length, throws here, so getOrderStatus must stay within 1 to
		// orderStatusIds.length.
		holder.paystatement.setText(activity
				.getString(MyIndentActivity.orderStatusIds[itemlist.get(position)
						.getOrderStatus() - 1]));

		List<GoodsInfo> goodslist = itemlist.get(position).getGoodsList();
		if (goodslist != null) {
			holder.goodsNumber.setText("共" + goodslist.size() + "件");
			holder.price.setText("¥" + itemlist.get(position).getTotalPrice());
			// The strip is cleared first because a recycled row still holds the previous order's
			// thumbnails. One ImageView is then added per goods item.
			holder.goodslayout.removeAllViews();

			for (int i = 0; i < goodslist.size(); i++) {
				ImageView img = new ImageView(context);
				// An image URL that is null, empty or the literal text "null" gets the default
				// image directly, with no load request.
				if (goodslist.get(i).getImg_url() != null
						&& !goodslist.get(i).getImg_url().equals("null")
						&& !goodslist.get(i).getImg_url().equals("")) {
					loader.displayImage(goodslist.get(i).getImg_url(), img,
							options);
				} else {
					img.setImageResource(R.drawable.default120x90);
				}

				// LayoutParams take pixels, so each thumbnail is 150 by 140 px, with 5 px side
				// margins and 3 px top and bottom margins, whatever the screen density.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						150, 140);
				lp.setMargins(5, 3, 5, 3);
				holder.goodslayout.addView(img, lp);
			}
		}
		// Every case sets all four action buttons, so a recycled row never keeps the visibility of
		// its previous status. Status 1 shows cancel and delete, plus pay only while payStatus is
		// 0. Statuses 2 and 6 show only cancel, 3 and 4 only confirm, and 5 only delete. Any other
		// value hides all four.
		switch (itemlist.get(position).getOrderStatus()) {
		case 1:
			holder.cancle.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
			if (itemlist.get(position).getPayStatus() == 0)
				holder.paynow.setVisibility(View.VISIBLE);
			else
				holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			break;
		case 2:
			holder.cancle.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
			holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			break;
		case 3:
			holder.confirm.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
			holder.paynow.setVisibility(View.GONE);
			holder.cancle.setVisibility(View.GONE);
			break;
		case 4:
			holder.delete.setVisibility(View.GONE);
			holder.cancle.setVisibility(View.GONE);
			holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.VISIBLE);
			break;
		case 5:
			holder.delete.setVisibility(View.VISIBLE);
			holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			holder.cancle.setVisibility(View.GONE);
			break;
		case 6:
			holder.cancle.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
			holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			break;
		default:
			holder.cancle.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.paynow.setVisibility(View.GONE);
			holder.confirm.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	class ViewHolder {
		TextView indentnumber;
		TextView paystatement;
		LinearLayout goodslayout;
		MyIndexImageView deletebutton;
		TextView goodsNumber;
		TextView price;
		MyIndexTextView cancle;
		MyIndexTextView delete;
		MyIndexTextView paynow;
		MyIndexTextView confirm;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View item) {
		// Each case casts the clicked view to the type its id has in the layout: MyIndexTextView
		// for the action texts and MyIndexImageView for the delete icon. It then passes the stored
		// position to the activity, which does the actual order handling.
		switch (item.getId()) {
		case R.id.cancle_indent:
			activity.cancleIndent(((MyIndexTextView) item).getIndex());
			break;
		case R.id.delete_indent:
			activity.deleteIndent(((MyIndexTextView) item).getIndex());
			break;
		case R.id.pay_now_button:
			activity.payIndent(((MyIndexTextView) item).getIndex());
			break;
		case R.id.confirm_goods_receive:
			activity.confirmOrder(((MyIndexTextView) item).getIndex());
			break;
		// Here getIndex gives the goods id as a String. It is put under "goodsId" for
		// GoodsDetailActivity, which opens with an in-from-right and out-to-left transition.
		case R.id.indentgoodsitem:
			Intent intent = new Intent(context, GoodsDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putString("goodsId", ((MyIndexLinearLayout) item).getIndex());
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		case R.id.itemdelete:
			activity.deleteIndent(((MyIndexImageView) item).getIndex());

			break;
		default:
			break;
		}
	}
}
