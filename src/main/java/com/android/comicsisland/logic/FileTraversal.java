package com.android.comicsisland.logic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of local images: its name and the paths of its images; passed to the image picker as a Parcelable.
 */
public class FileTraversal implements Parcelable {

    public String fileName;
    public List<String> filePaths = new ArrayList<String>();

    public FileTraversal() {
    }

    protected FileTraversal(Parcel in) {
        fileName = in.readString();
        in.readStringList(filePaths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeStringList(filePaths);
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
