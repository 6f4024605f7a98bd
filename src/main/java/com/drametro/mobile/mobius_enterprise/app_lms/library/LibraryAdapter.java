/*
 * RecyclerView adapter over one list of library objects, where each element's class picks its row
 * type. Categories get a title row; everything else is cast to LibraryCourseModel and gets a
 * course card. Rows never act on clicks themselves: they report the row position to an
 * ILibraryAdapterCallback, which decides whether to open a category or to download, delete or
 * start a course. The list is held by reference, so the owner's changes show on the next bind
 * after it notifies the adapter.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

import java.util.List;

/**
 * Shows a mixed list of LibraryCategoryModel and LibraryCourseModel items. A category row opens
 * that category; a course row downloads, deletes or plays the course, like a course card.
 */
public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; their values
     * only need to differ.
     */
    private static final int CATEGORY = 0;
    private static final int COURSE = 1;

    /**
     * Replaced wholesale by setObjects; the adapter never copies or edits it.
     */
    private List<Object> mLibraryObjects;
    /**
     * Must be set before any row is clicked, since the click handlers call it without a null
     * check.
     */
    private ILibraryAdapterCallback mCallback;

    public interface ILibraryAdapterCallback {
        void pushManifest(int position);

        void openDownloadDialog(int position);

        void startCourse(int position);

        void openDeleteDialog(int position);
    }

    LibraryAdapter(List<Object> libraryObjects) {
        mLibraryObjects = libraryObjects;
    }

    void setCallback(ILibraryAdapterCallback callback) {
        mCallback = callback;
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged, or the rows
     * keep showing the old list.
     */
    void setObjects(List<Object> libraryObjects) {
        mLibraryObjects = libraryObjects;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a category counts as a course, so an object of another type
        // fails with ClassCastException when its row is bound.
        return mLibraryObjects.get(position) instanceof LibraryCategoryModel ? CATEGORY : COURSE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == CATEGORY) {
            return new CategoryViewHolder(inflater.inflate(R.layout.list_item_library_category, parent, false));
        }
        return new CourseViewHolder(inflater.inflate(R.layout.list_item_library_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).setData(position);
        } else {
            ((CourseViewHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mLibraryObjects.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView mTitleTextView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (RobotoTextView) itemView.findViewById(R.id.categoryTitle);
        }

        /**
         * position is fixed when the row is bound; if the list changes without a rebind, a click
         * reports the old index.
         */
        void setData(final int position) {
            LibraryCategoryModel model = (LibraryCategoryModel) mLibraryObjects.get(position);
            mTitleTextView.setText(model.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category row only reports its position; loading the category's contents is
                    // up to the callback.
                    mCallback.pushManifest(position);
                }
            });
        }
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        RobotoTextView mNameTextView;
        RobotoTextView mDescriptionTextView;
        RobotoTextView mOperationButtonTextView;
        RobotoTextView mDownloadProgressTextView;
        RobotoTextView mPlayIconTextView;

        CourseViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.coverImage);
            mNameTextView = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
            mDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
            mOperationButtonTextView = (RobotoTextView) itemView.findViewById(R.id.operationButton);
            mDownloadProgressTextView = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
            mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.play_icon_course);
        }

        void setData(final int position) {
            final LibraryCourseModel model = (LibraryCourseModel) mLibraryObjects.get(position);
            // getCourseCoverImage supplies a drawable resource id, not a URL or a file.
            mImageView.setImageResource(model.getCourseCoverImage());
            mNameTextView.setText(model.getTitle());
            mDescriptionTextView.setText(model.getDescription());
            // The button label and the play icon both follow isDownloaded: a downloaded course
            // shows "delete" and the icon, otherwise the row shows "download" and no icon.
            mOperationButtonTextView.setText(model.isDownloaded() ? R.string.delete : R.string.download);
            mPlayIconTextView.setVisibility(model.isDownloaded() ? View.VISIBLE : View.GONE);
            mDownloadProgressTextView.setText(model.getDownloadProgress());
            // LibraryModel creates models with isShowDownloadProgress false, so the progress line
            // stays hidden until the owner sets it and the row is rebound.
            mDownloadProgressTextView.setVisibility(model.isShowDownloadProgress() ? View.VISIBLE : View.GONE);

            mOperationButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read again at click time, so a download that finished after
                    // binding opens the delete dialog even before a rebind.
                    if (model.isDownloaded()) {
                        mCallback.openDeleteDialog(position);
                    } else {
                        mCallback.openDownloadDialog(position);
                    }
                }
            });
            mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is shown only if the course was downloaded when the row was bound.
                    // If the course has been removed since, a tap offers the download again,
                    // unless isCourseDownloadInProgress is true, in which case the tap is ignored.
                    if (model.isDownloaded()) {
                        mCallback.startCourse(position);
                    } else if (!model.isCourseDownloadInProgress()) {
                        mCallback.openDownloadDialog(position);
                    }
                }
            });
        }
    }
}
