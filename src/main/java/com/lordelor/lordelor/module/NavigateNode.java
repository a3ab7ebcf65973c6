/*
 * Carries a place's name, address, phone and Baidu map coordinate between Android components
 * through a Parcel. writeToParcel writes the three strings, then latitude and longitude, and the
 * private constructor reads them back in that order, so both must change together. CREATOR
 * rebuilds instances from a Parcel.
 */
package com.lordelor.lordelor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class NavigateNode implements Serializable, Parcelable {

	public String name;
	public String addr;
	public String phone;
	public LatLng position;
	
	/*文件描述*/
	@Override
	public int describeContents() {
		return 0;
	}

	/*写入数据，将数据写入外带类*/
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(addr);
		dest.writeString(phone);

		// position must be non-null here; the reader rebuilds it as a new LatLng from these two
		// doubles.
		dest.writeDouble(position.latitude);
		dest.writeDouble(position.longitude);
	}
	
	/*反序列化，数据还原，实现’外带‘数据输入流*/
	private NavigateNode(Parcel in) {
		name = in.readString();
		addr = in.readString();
		phone = in.readString();
		
		double latitude = in.readDouble();
		double longitude= in.readDouble();
		position = new LatLng(latitude, longitude);
	}
	
	public NavigateNode() {}
	
	/*用于反序列化的接口*/
	public static final Parcelable.Creator<NavigateNode> CREATOR = new Parcelable.Creator<NavigateNode>() {
		
		/*从输入流中获取数据，设定到自己的域中，并返回*/
		@Override
		public NavigateNode createFromParcel(Parcel source) {
			
			return new NavigateNode(source);
		}
		
		/*规定大小的新数组*/
		@Override
		public NavigateNode[] newArray(int size) {
			return new NavigateNode[size];
		}
	};
}
