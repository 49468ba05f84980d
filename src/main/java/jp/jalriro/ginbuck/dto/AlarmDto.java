/*
 * Parcelable holder for an alarm's start and end times, as "HH:MM" strings, and a sleep time, so
 * it can travel in an Intent extra. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: startTime, endTime, sleepTime.
 */
package jp.jalriro.ginbuck.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アラームセットのためのビーン
 *
 */
public class AlarmDto implements Parcelable {

	public String startTime;
	public String endTime;
	public int sleepTime;
	
	public AlarmDto() {
	}
	
	public AlarmDto(Parcel source) {
        startTime = source.readString();
        endTime = source.readString();
        sleepTime = source.readInt();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(startTime);
		 dest.writeString(endTime);
		 dest.writeInt(sleepTime);
	}
	
	public static final Parcelable.Creator<AlarmDto> CREATOR
    = new Parcelable.Creator<AlarmDto>() {
        public AlarmDto createFromParcel(Parcel in) {
            return new AlarmDto(in);
        }
 
        public AlarmDto[] newArray(int size) {
            return new AlarmDto[size];
        }
    };
    
}
