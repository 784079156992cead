package com.coder.kzxt.entity;

import java.util.List;

/**
 * 订单接口的返回：{code, msg, data:{orderId, status, statusText, createTime, totalPrice, purchaseInfo:[...]}}
 */
public class TargetResult {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private String orderId;
		/** 1 已支付，0 待支付 */
		private String status;
		private String statusText;
		/** 下单时间（秒） */
		private String createTime;
		private String totalPrice;
		private List<PurchaseInfoBean> purchaseInfo;

		public String getOrderId() {
			return orderId;
		}

		public String getStatus() {
			return status;
		}

		public String getStatusText() {
			return statusText;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public List<PurchaseInfoBean> getPurchaseInfo() {
			return purchaseInfo;
		}

		/** 要购买的一项：课程（targetType 1）或服务（targetType 2） */
		public static class PurchaseInfoBean {

			private String targetId;
			private String targetType;
			private String type;
			private String title;
			private String picture;
			private String coverImage;
			private String price;
			private String publicCourse;
			private String source;
			private String lessonNum;
			/** 是否选中购买 */
			private boolean check;

			public String getTargetId() {
				return targetId;
			}

			public String getTargetType() {
				return targetType;
			}

			public String getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}

			public String getPicture() {
				return picture;
			}

			public String getCoverImage() {
				return coverImage;
			}

			public String getPrice() {
				return price;
			}

			public String getPublicCourse() {
				return publicCourse;
			}

			public String getSource() {
				return source;
			}

			public String getLessonNum() {
				return lessonNum;
			}

			public boolean getCheck() {
				return check;
			}

			public void setCheck(boolean check) {
				this.check = check;
			}
		}
	}
}
