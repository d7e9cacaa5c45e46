/*
 * One shared click listener for the plus and minus image buttons of a product row. It finds the
 * itemgoodsnum TextView in the clicked view's parent LinearLayout and raises or lowers the integer
 * shown there, so the view must be a MyImageView inside such a layout.
 */
package com.pelritra.single;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritra.bean.ShoppingCarItem;
import com.pelritra.customview.MyImageView;
import com.pelritra.tea.R;

import java.util.List;

/**
 * product detail item view click listener
 * 
 */
public class MyOnClickListener implements View.OnClickListener {

	private static MyOnClickListener instance = null;
	private List<ShoppingCarItem> itemlist;

	public List<ShoppingCarItem> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<ShoppingCarItem> itemlist) {
		this.itemlist = itemlist;
	}

	private MyOnClickListener() {
	}

	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static MyOnClickListener getInstance() {
		if (instance == null) {
			instance = new MyOnClickListener();
		}
		return instance;
	}

	@Override
	public void onClick(View v) {
		// 商品选择数量
		TextView goodsnum = (TextView) ((LinearLayout) (v.getParent()))
				.findViewById(R.id.itemgoodsnum);

		// 判断是增加商品数量，还是减少数量
		if (((MyImageView) v).getIsAdd()) {
			// 增加数量，且数量上限不限
			goodsnum.setText((Integer.parseInt(goodsnum.getText().toString()) + 1) + "");
		} else {
			// 减少数量，且数量不能为负数
			if (Integer.parseInt(goodsnum.getText().toString()) > 0) {
				// Decrements only from values above zero, so 1 becomes 0 and a further click on 0
				// leaves 0.
				goodsnum.setText((Integer.parseInt(goodsnum.getText().toString()) - 1)
						+ "");
			}
		}
	}
}
