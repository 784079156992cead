/*
 * Lists nearby PoiItem results with one extra first row for the current position text. getCount
 * adds one to the base count. Row 0 shows currentPosition with the select marker, and every later
 * row n shows data item n-1 with its snippet.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.gk.women.R;

import java.util.List;

public class MapLocationAdapter extends HolderBaseAdapter<PoiItem> {
		private Context mContext;
		private String currentPosition;

		public String getCurrentPosition() {
			return currentPosition;
		}

		public void setCurrentPosition(String currentPosition) {
			// Null or empty input is replaced with the location_fail string, so row 0 has text
			// after any call; mContext is read here, so this works only after construction.
			if (TextUtils.isEmpty(currentPosition)) {
				this.currentPosition = mContext.getResources().getString(R.string.location_fail);
			} else {
				this.currentPosition = currentPosition;// 位置信息内容
			}
		}

		@Override
		public int getCount() {
			// The extra row sits at position 0, so, for example, 5 POIs give 6 rows.
			return super.getCount() + 1;
		}

		public MapLocationAdapter(Context mContext, List<PoiItem> data) {
			super();
			this.mContext = mContext;
			this.data = data;
		}

		@Override
		public ViewHolder getViewHolder(View convertView, ViewGroup parent,
										int position) {
			final ViewHolder mViewHolder = ViewHolder.get(mContext,
					convertView, parent, R.layout.item_map_location);
			TextView adName = mViewHolder.findViewById(R.id.adName);
			TextView snippet = mViewHolder.findViewById(R.id.snippet);
			final ImageView selectImg = mViewHolder.findViewById(R.id.selectImg);
			if (position == 0) {
				adName.setText(currentPosition);
				snippet.setVisibility(View.GONE);
				selectImg.setVisibility(View.VISIBLE);
			} else {
				// The index is shifted by one because row 0 is the current position; position 3
				// reads data item 2.
				final PoiItem bean = data.get(position-1);
				adName.setText(bean.getTitle());
				snippet.setText(bean.getSnippet());
				snippet.setVisibility(View.VISIBLE);
				selectImg.setVisibility(View.GONE);
			}
			return mViewHolder;
		}

	}
