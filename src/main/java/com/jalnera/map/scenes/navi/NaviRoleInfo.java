/*
 * Describes one walk navigation: start and end positions plus the pair of role names (Relative) on
 * each side. Instances are built through Builder and checked with isInvalid before navigation
 * starts. They are passed to WalkNaviActivity as a Parcelable, with NaviEntity and Relative
 * parcelled as nested Parcelables. Relative's equals is what NaviManager and ActiveNavi use to
 * decide whether new role info belongs to the same navigation.
 */
package com.jalnera.map.scenes.navi;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class NaviRoleInfo implements Parcelable {
	private NaviEntity start;
	private NaviEntity end;
	private Relative relative;

	public NaviEntity getStart() {
		return start;
	}

	public NaviEntity getEnd() {
		return end;
	}

	/**
	 * Throws NullPointerException when relative is null; isInvalid tests relative before calling
	 * this.
	 */
	public String getStartRole() {
		return relative.getStartRole();
	}

	public String getEndRole() {
		return relative.getEndRole();
	}

	public Relative getRelative() {
		return relative;
	}

	private NaviRoleInfo(final Builder builder) {
		this.start = builder.start;
		this.end = builder.end;
		this.relative = builder.relative;
	}

	/**
	 * Short-circuit order matters here, because relative is tested before getStartRole
	 * dereferences it. The end role is not checked, so a Relative with only a start role passes.
	 */
	public static boolean isInvalid(NaviRoleInfo roleInfo) {
		return roleInfo == null
				|| roleInfo.getRelative() == null
				|| TextUtils.isEmpty(roleInfo.getStartRole())
				|| roleInfo.getEnd() == null
				|| roleInfo.getStart() == null;
	}

	public static final class Builder {
		private NaviEntity start;
		private NaviEntity end;
		private Relative relative;

		public Builder() {
		}

		public Builder setStart(@Nullable NaviEntity start) {
			this.start = start;
			return this;
		}

		public Builder setEnd(@Nullable NaviEntity end) {
			this.end = end;
			return this;
		}

		public Builder setRelative(Relative relative) {
			this.relative = relative;
			return this;
		}

		/**
		 * Performs no validation; a builder with nothing set yields all-null fields, which only
		 * isInvalid catches.
		 */
		public NaviRoleInfo build() {
			return new NaviRoleInfo(this);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as start, end, relative, and the Parcel constructor must read them in
		// the same order.
		dest.writeParcelable(this.start, flags);
		dest.writeParcelable(this.end, flags);
		dest.writeParcelable(this.relative, flags);
	}

	protected NaviRoleInfo(Parcel in) {
		// Each readParcelable uses the class loader of the type it expects; a field written as
		// null reads back as null.
		this.start = in.readParcelable(NaviEntity.class.getClassLoader());
		this.end = in.readParcelable(NaviEntity.class.getClassLoader());
		this.relative = in.readParcelable(Relative.class.getClassLoader());
	}

	public static final Creator<NaviRoleInfo> CREATOR = new Creator<NaviRoleInfo>() {
		@Override
		public NaviRoleInfo createFromParcel(Parcel source) {
			return new NaviRoleInfo(source);
		}

		@Override
		public NaviRoleInfo[] newArray(int size) {
			return new NaviRoleInfo[size];
		}
	};


	public static class Relative implements Parcelable {
		private String startRole;
		private String endRole;

		public Relative(String startRole, String endRole) {
			this.startRole = startRole;
			this.endRole = endRole;
		}

		public String getStartRole() {
			return startRole;
		}

		public String getEndRole() {
			return endRole;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.startRole);
			dest.writeString(this.endRole);
		}

		protected Relative(Parcel in) {
			this.startRole = in.readString();
			this.endRole = in.readString();
		}

		public static final Creator<Relative> CREATOR = new Creator<Relative>() {
			@Override
			public Relative createFromParcel(Parcel source) {
				return new Relative(source);
			}

			@Override
			public Relative[] newArray(int size) {
				return new Relative[size];
			}
		};

		@Override
		public boolean equals(Object obj) {
			// Both role strings must match, and TextUtils.equals treats two nulls as equal. Any
			// other object type falls back to identity comparison.
			if (obj instanceof Relative) {
				Relative relative = (Relative) obj;
				return TextUtils.equals(relative.getStartRole(), this.getStartRole())
						&& TextUtils.equals(relative.getEndRole(), this.getEndRole());
			}
			return super.equals(obj);
		}
	}
}
