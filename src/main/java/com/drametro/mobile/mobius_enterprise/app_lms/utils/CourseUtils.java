/*
 * Connects the local course tables to course download, progress display and launch. getCourseModel
 * builds a CourseModel from the TrainingObjectCourse, Course and CourseDownloadStatus rows, then
 * adds a status and score summary that GetCourseStatusAndScore derives from attempt records.
 * downloadCourse checks free space before starting the DownloadContent service, and download state
 * is read from CourseDownloadStatus rows (1 in progress, 2 downloaded) together with a static
 * flag. isInvalidAttempt, the id and attempt helpers, the record creators and startCourse share
 * one rule: a passed or completed latest attempt leads to a new attempt row, capped by
 * maxAttempts. Timestamps written here are Unix seconds.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseUtils {
    /**
     * Read by getCourseModel: while it is false, a stored downloadStatus of 1 is treated as stale
     * and reset to 0. This class only reads the flag.
     */
    public static boolean downloadServiceRunning = false;

    public static final String LMSAPP = "LMSAPP";
    /**
     * The shortfall number is placed in front of this suffix, which is why the text starts with a
     * space.
     */
    public static final String MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE = " MB more memory is needed to download this course.";
    /**
     * Returned by hasSpaceToDownloadCourse when the space check passes or is skipped. It is the
     * only non-shortfall result.
     */
    public static final String NO_MORE_SPACE_NEEDED = "No more space needed";

    /**
     * The private constructor blocks instantiation, so only the static members are used.
     */
    private CourseUtils() {
    }

    /**
     * Returns NO_MORE_SPACE_NEEDED or a shortfall message, using contentSize and
     * MemoryUtil.availableMemory() for the decision. Example: contentSize 120 with 100 available
     * gives extraSpaceNeeded 20.0 and the text "20.0 MB more memory is needed to download this
     * course." Equal amounts give 0.0 and still count as not enough, because the test is >= 0.
     */
    public static String hasSpaceToDownloadCourse( Context context, String domain, long courseId, long contentId, int type, double contentSize, int progressPosition) {
        Context appContext = context.getApplicationContext();
        double fileSizeInMb;
        double currentAvailableMemoryInMb;
        double extraSpaceNeeded;
        String message="";

        // Below JELLY_BEAN_MR2 the check is skipped and the content is treated as fitting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fileSizeInMb = contentSize;
            currentAvailableMemoryInMb = MemoryUtil.availableMemory()*1.0D;
            extraSpaceNeeded=fileSizeInMb-currentAvailableMemoryInMb;
            if(extraSpaceNeeded>=0){
                //There is no adequate memory
                message=extraSpaceNeeded + MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE;
                return message;
            }
        }
        return NO_MORE_SPACE_NEEDED;
    }

    /**
     * Runs the same space test as hasSpaceToDownloadCourse. On a shortfall it shows the message in
     * a Toast and returns without starting anything. Otherwise it builds the content URL and
     * starts DownloadContent with it.
     */
    public static void downloadCourse( Context context, String domain, long courseId, long contentId, int type, double contentSize, int progressPosition) {


        Context appContext = context.getApplicationContext();
        double fileSizeInMb;
        double currentAvailableMemoryInMb;
        double extraSpaceNeeded;
        String message="";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fileSizeInMb = contentSize;
            currentAvailableMemoryInMb = MemoryUtil.availableMemory()*1.0D;
            extraSpaceNeeded=fileSizeInMb-currentAvailableMemoryInMb;
            if(extraSpaceNeeded>=0){
                //There is no adequate memory send toast
                message=extraSpaceNeeded + MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE;
                Toast.makeText(appContext,message,Toast.LENGTH_LONG).show();
                return;
            }
        }

        // With contentId 7, type 1 and courseId 42 the result is domain followed by
        // "/index.php?r=mobile/api/getContent&contentID=7&contentType=1&courseID=42". A domain
        // that ends in a slash produces a double slash before index.php.
        String urlBase = "/index.php?r=mobile/api/getContent&contentID=";
        StringBuilder strBld = new StringBuilder();
        strBld.append(domain).append(urlBase).append(contentId).append("&contentType=").append(type).append("&courseID=").append(courseId);
        String url = strBld.toString();
        Log.d(LMSAPP, "URL: " + url);

        // The extra "id" is the course id as a long, while "type" and "position" are ints.
        // Whatever reads the Intent has to use matching getters.
        Intent downloadIntent = new Intent(appContext, DownloadContent.class);
        downloadIntent.putExtra("link", url);
        downloadIntent.putExtra("id", courseId);
        downloadIntent.putExtra("type", type);
        downloadIntent.putExtra("position", progressPosition);
        appContext.startService(downloadIntent);
    }

    /**
     * Builds the display model in order: find the TrainingObjectCourse for tObjId, load its
     * Course, clear a stale in-progress status, copy the fields, work out the download flags, then
     * merge in the status JSON. Returns null when either row is missing or when
     * GetCourseStatusAndScore returns null.
     */
    public static CourseModel getCourseModel(Context context, long tObjId, int userId) {
        TrainingObjectCourse tObjCourse = GetTrainingObjectCourse(tObjId);
        if (tObjCourse == null) {
            Log.d("getCourseModel", "inside after GetTrainingObjectCourse");
            return null;
        }

        // The TrainingObjectCourse's courseId is the id of the Course row.
        Course course = Course.findById(Course.class, Long.valueOf(tObjCourse.courseId));

        // No course data returns null as course model
        if (course == null) {
            Log.d("No Course data", ":nf");
            return null;
        }

        Log.d("CourseWhole:", String.valueOf(course));
        Log.d("getId:", String.valueOf(course.getId()));
        Log.d("getName:", String.valueOf(Course.listAll(Course.class)));

        // CourseDownloadStatus uses 1 for in progress, 2 for downloaded, and 0 as the reset value.
        // Here and in the helpers below, only the first row found for a course is examined.
        List<CourseDownloadStatus> courseDownloadStatusList = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", String.valueOf(course.getId()));
        Log.d("CourseIdTOM:", String.valueOf(course.getId()));

        if(courseDownloadStatusList.size()!=0) {
            // A status of 1 while downloadServiceRunning is false is rewritten to 0 and saved. As
            // a result, the in-progress flag set further down reads false for this course.
            if(courseDownloadStatusList.get(0).downloadStatus==1 && downloadServiceRunning==false) {
                courseDownloadStatusList.get(0).downloadStatus = 0;
                courseDownloadStatusList.get(0).save();
                Log.d("CourseIdTOM:", "Resetting Download Status");
            }
        }

        Log.d(LMSAPP, "trainingObjectId: " + tObjId);
        CourseModel courseModel = new CourseModel();
        courseModel.setId(course.getId());
        // The name comes from the TrainingObjectCourse. Description, content id, extension, type
        // and size come from the Course.
        courseModel.setName(tObjCourse.name);
        courseModel.setDescription(course.description);
        courseModel.setContentId(course.contentId);
        courseModel.setExtension(course.contentExtension);
        courseModel.setType(course.type);
        courseModel.setTrainingObjectCourseId(tObjCourse.getId());
        courseModel.setMaxAttempts(tObjCourse.maxAttempts);
        // The raw endTime is kept for isInvalidAttempt, which compares it with the current time in
        // seconds.
        courseModel.setEndTimeStamp(tObjCourse.endTime);
        courseModel.setStartDate(TimeUtils.getDate(tObjCourse.startTime));
        courseModel.setEndDate(TimeUtils.getDate(tObjCourse.endTime));
        courseModel.setTrainingObjectId(tObjId);
        // The size is parsed, rewritten with Double.toString and cut to five characters: "3.14159"
        // becomes "3.141" and "12" becomes "12.0". A null or non-numeric size throws here, and
        // this method does not catch it.
        String content_size = String.valueOf(Double.parseDouble(course.size));
        if(content_size.length()>5){
            content_size= content_size.substring(0, 5);
        }
        courseModel.setContentSize(content_size);
        courseModel.setShowDownloadProgress(false);

        boolean isContentInDevice;
        // FileManager checks the files on disk. This value is later replaced, because both
        // branches of the isCourseDownloaded test below set downloaded again.
        isContentInDevice = new FileManager().isCourseInDevice(context, course.getId().intValue(), course.type);

        if(isContentInDevice){
             Log.d("InDevice:", "yes");
            courseModel.setDownloaded(true);
        }
        else{
            Log.d("inDevice:", "non");
            courseModel.setDownloaded(false);
        }

        // Both flags come from the same status row, where 2 means downloaded and 1 means in
        // progress, so at most one of them is true.
        boolean isCourseDownloadedFlag = isCourseDownloaded (course.getId());
        boolean isCourseDownloadingViaPreference = isCourseDownloadUnderProgress (course.getId());

        if(isCourseDownloadedFlag) {
            Log.d("getCourseModel::status","downloaded");
            courseModel.setDownloaded(true);
        }
        else{
            Log.d("Downloaded:", "no");
            courseModel.setDownloaded(false);
        }

        if(isCourseDownloadingViaPreference){
            Log.d("In Progress:", "yes2");
            courseModel.setCourseDownloadProgressFlag(true);
        }
        else{
            courseModel.setCourseDownloadProgressFlag(false);
        }


        Log.d("TobjId:", String.valueOf(courseModel.getTrainingObjectId()));
        // The summary is looked up by training object and user. A type of 1 reads SCORM attempt
        // records; any other type reads other-content records.
        JSONObject status = GetCourseStatusAndScore(courseModel.getTrainingObjectId(), userId,
                courseModel.getType());
        Log.d("getCourseModel:", String.valueOf(status));
        if (status == null) {
            return null;
        }
        // getString throws when a key is missing. The exception is printed and the model is
        // returned with the fields set so far. For example, a latest SCORM attempt with a null
        // status gives no "score" key, so score and mLastScore stay unset.
        try {
            courseModel.setStatus(status.getString("status"));
            // bestStatus is absent when there are no records or when the latest SCORM status is
            // null. In those cases it falls back to "Not Started".
            if (status.has("bestStatus")) {
                courseModel.setBestStatus(status.getString("bestStatus"));
            }
            else{
                courseModel.setBestStatus("Not Started");
            }
            courseModel.setScore(status.getString("score"));
            courseModel.mLastScore=status.getString("lastScore");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return courseModel;
    }

    /**
     * True only when the first status row for the course has downloadStatus 2. Having no row
     * counts as not downloaded.
     */
    public static boolean isCourseDownloaded(long courseId){
        List<CourseDownloadStatus> cdList = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?",
                String.valueOf(courseId));
        Log.d("CourseIdTOM:", String.valueOf(courseId));
        if(cdList.size()==0){
            Log.d("isCourseDownloaded:", "Not1");
            return false;
        }
        else{
            if(cdList.get(0).downloadStatus==2){
                Log.d("isCourseDownloaded:", "Downloaded");
                return true;
            }
            else{
                Log.d("isCourseDownloaded:", "Not3");
                return false;
            }
        }
    }

    /**
     * True only when the first status row for the course has downloadStatus 1. Having no row
     * counts as not downloading.
     */
    public static boolean isCourseDownloadUnderProgress(long courseId){
        List<CourseDownloadStatus> cdList = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?",
                String.valueOf(courseId));

        if(cdList.size()==0){
            Log.d("isCourseDownloadUnderProgress", "not present");
            return false;
        }
        else{
            if(cdList.get(0).downloadStatus==1){
                Log.d("isCourseDownloadUnderProgress", "in-progress");
                return true;
            }
            else{
                Log.d("isCourseDownloadUnderProgress", "not downloading");
                return false;
            }
        }
    }

    /**
     * Checks only the files on disk through FileManager. By contrast, isCourseDownloaded reads the
     * status row.
     */
    public static boolean isCoursePresentInDevice(Course course, Context context){
        boolean isContentInDevice;
        isContentInDevice = new FileManager().isCourseInDevice(context, course.getId().intValue(), course.type);

        if(isContentInDevice){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Reads a separate preferences file, "course_download_under_progress", instead of the
     * CourseDownloadStatus table that isCourseDownloadUnderProgress uses.
     */
    public static boolean isCourseDownloadingPreferencePresent(Context context,Course course){
        // The key has the form "Course_<id>", for example "Course_42",
        // and it defaults to false when absent.
        SharedPreferences downloadPrefs = context.getSharedPreferences("course_download_under_progress", Context.MODE_PRIVATE);
        String key = "Course_"+course.getId();
        Log.d("CoursePreference:", key);
        return downloadPrefs.getBoolean(key,false);
    }

    /**
     * Returns the first TrainingObjectCourse whose training_object_id matches, or null when there
     * is none. The query has no ORDER BY, so when several rows match, the database decides which
     * comes first.
     */
    public static TrainingObjectCourse GetTrainingObjectCourse(long tObjId) {
        Log.d("toFind:", String.valueOf(tObjId));
        List<TrainingObjectCourse> fetchResults = TrainingObjectCourse.find(
                TrainingObjectCourse.class, "training_object_id=?", String.valueOf(tObjId));
        if (fetchResults.isEmpty()) {
            return null; // where no item is found.
        }
        Log.d("data:", String.valueOf(fetchResults.get(0)));
        Log.d("id:", String.valueOf(fetchResults.get(0).trainingObjectId));
        Log.d("courseId", String.valueOf(fetchResults.get(0).courseId));
        return fetchResults.get(0);
    }

    /**
     * Scans every status row and stops at the first one with downloadStatus 1. An empty table
     * gives false.
     */
    public static boolean isAnyCourseDownloading(){
        List<CourseDownloadStatus> cdList = CourseDownloadStatus.listAll(CourseDownloadStatus.class);
        boolean flag = false;

        if(cdList.size()==0){
            return false;
        }
        else{
            int size = cdList.size();
            for(int i=0; i<size; i++){
                if(cdList.get(i).downloadStatus==1){
                    flag=true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Result codes of isInvalidAttempt. 0 means the attempt may start.
     */
    public static final int ATTEMPT_STATUS_VALID = 0;
    public static final int ATTEMPT_STATUS_COURSE_EXPIRED = 1;
    public static final int ATTEMPT_STATUS_PASSED_OR_COMPLETE = 2;
    public static final int ATTEMPTS_EXPIRED = 3;

    // milliseconds per second
    public static final int MILLIS_PER_SECOND =  1000;
    // bytes per kilobyte
    public static final int BYTES_PER_KB = 1024;

    /**
     * Builds a JSON summary with status, score, lastScore and sometimes bestStatus. For type 1 it
     * reads course_scorm_record rows for the user and object, highest attempt first. For any other
     * type it only checks whether a course_other_record row exists. It returns null only when a
     * JSONException is thrown.
     */
    private static JSONObject GetCourseStatusAndScore(long trainingObjectId, int userId, int type) {
        JSONObject json = new JSONObject();
        // a '.' decimal separator whatever the device locale, so that Double.parseDouble reads the text back
        DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));

        try {
            if (type == 1) {
                Log.d("tobjid:", String.valueOf(trainingObjectId));
                Log.d("userId:", String.valueOf(userId));
                List<CourseScormRecord> csr = CourseScormRecord.
                        findWithQuery(CourseScormRecord.class, " SELECT * FROM course_scorm_record WHERE" +
                                " user_id=? AND training_object_id=? ORDER BY attempt DESC", String.valueOf(userId), String.valueOf(trainingObjectId));

                // With no attempts at all, the status is Not Started and both scores get dash
                // placeholders.
                if (csr.isEmpty()) {
                    Log.d("csr:", "Not found");
                    json.put("status", "Not Started");
                    json.put("score", "-");
                    json.put("lastScore", "-");
                } else {
                    Log.d("csr:", "Found sth");
                    Log.d("status:", String.valueOf(csr.get(0).status));
                    Log.d("score:", String.valueOf(csr.get(0).score));
                    Log.d("tobkid:", String.valueOf(csr.get(0).trainingObjectId));
                    Log.d("attempt:", String.valueOf(csr.get(0).attempt));
                    String status, score;
                    // csr.get(0) is the highest attempt, so status and lastScore describe the
                    // latest attempt.
                    status = csr.get(0).status;
                    score = csr.get(0).score;

                    //Set Last Score.
                    if(score==null){
                        Log.d("score:", "null");
                        json.put("score", "-");
                        json.put("lastScore", "-");
                    }
                    else{
                        Log.d("score:", "not null");
                        // Scores longer than five characters are rounded to two decimals and
                        // normalised by a parse round trip: "87.456" formats to "87.46" and stays
                        // "87.46". A score such as "85.5" is kept as it is.
                        if(score.length()>5){
                            score= Double.toString(Double.parseDouble(df.format(Double.parseDouble(score))));
                        }
                        json.put("lastScore", score);
                    }

                    if (status != null) {
                        Log.d("score:", "not null");
                        //best score
                        double bestScore=0;
                        // anyAttemptFinished is true when any attempt has passed or completed. anyAttemptScored
                        // is true when at least one considered attempt has a score.
                        boolean anyAttemptFinished = false;
                        boolean anyAttemptScored = false;
                        // This pass only finds out whether any attempt is passed or completed.
                        // Records with a null status are skipped.
                        for (CourseScormRecord element : csr) {
                            if(element.status==null){
                                Log.d("status For:", "null");
                                continue;
                            }
                            else{
                                String tempStatus = element.status;
                                if(tempStatus.equals("passed") || tempStatus.equals("completed")){
                                    anyAttemptFinished = true;
                                    break;
                                }
                            }
                        }

                        boolean isAnyRecordPresent = false;

                        if(anyAttemptFinished){
                            for (CourseScormRecord element : csr) {
                                if(element.status.equals("passed") || element.status.equals("completed")){
                                    if(element.score==null){
                                        continue;
                                    }
                                    else {
                                        // isAnyRecordPresent makes anyAttemptScored become true at
                                        // the first scored record, so both flags end up true
                                        // together.
                                        if(!isAnyRecordPresent) {
                                            anyAttemptScored = true;
                                        }
                                        Log.d("getBestScore", element.score);
                                        // Scores are parsed as doubles. A non-numeric score throws
                                        // NumberFormatException, which the JSONException handler
                                        // below does not catch.
                                        double tempScore = Double.parseDouble(element.score);
                                        if(tempScore > bestScore){
                                            bestScore = tempScore;
                                        }
                                        isAnyRecordPresent=true;
                                    }
                                }
                            }
                        }
                        else{
                            for (CourseScormRecord element : csr) {
                                if(element.score==null){
                                    continue;
                                }
                                else {
                                    if(!isAnyRecordPresent) {
                                        anyAttemptScored = true;
                                    }
                                    Log.d("getBestScore", element.score);
                                    double temp = Double.parseDouble(element.score);
                                    if(temp > bestScore){
                                        bestScore = temp;
                                    }
                                    isAnyRecordPresent=true;
                                }
                            }
                        }

                        Log.d("getBestScore::bestScore", Double.toString(bestScore));

                        // bestStatus is Completed when any attempt finished, otherwise In
                        // Progress. score is the rounded best score, or "-" when no considered
                        // attempt had a score.
                        if(anyAttemptFinished==true){
                            json.put("bestStatus", "Completed");
                            if(anyAttemptScored==true){
                                json.put("score", Double.toString(Double.parseDouble(df.format(bestScore))));
                            }
                            else{
                                json.put("score", "-");
                            }
                        }
                        else{
                            json.put("bestStatus", "In Progress");
                            if(anyAttemptScored==true){
                                json.put("score", Double.toString(Double.parseDouble(df.format(bestScore))));
                            }
                            else{
                                json.put("score", "-");
                            }
                        }


                        // status follows only the latest attempt. passed or completed become
                        // Completed. The literal "Not Started" is kept and also overrides
                        // bestStatus. Any other value, such as "incomplete" or "failed", becomes
                        // In Progress.
                        if (status.equals("passed") || status.equals("completed")) {
                            json.put("status", "Completed");
                        }
                        else if (status.equals("Not Started")) {
                            Log.d("Not Started:","inside");
                            json.put("status", status);
                            json.put("bestStatus", status);
                        }
                        else {
                            Log.d("In-Progress:", "inside");
                            json.put("status", "In Progress");
                        }
                    } else {
                        Log.d("status:", "null");
                        json.put("status", "Not Started");
                    }
                }
            } else {
                // Non-SCORM content has no score, and any record at all counts as Completed.
                List<CourseOtherRecord> cor = CourseOtherRecord.findWithQuery(CourseOtherRecord.class,
                        " SELECT * FROM course_other_record WHERE user_id=? AND training_object_id=? ORDER BY created DESC",
                        String.valueOf(userId), String.valueOf(trainingObjectId));

                if ( cor.isEmpty()) {
                    json.put("status", "Not Started");
                    json.put("score", "-");
                    json.put("lastScore", "-");
                } else {
                    json.put("status", "Completed");
                    json.put("score", "-");
                    json.put("bestStatus", "Completed");
                    json.put("lastScore", null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Checks if attempt is valid, returns an integer
     */
    public static int isInvalidAttempt(Context courseContext, CourseModel courseModel
            , int userId) {
        long t_obj_id = courseModel.getTrainingObjectId();
        long end_time = courseModel.getEndTimeStamp();
        long currentTimestamp = System.currentTimeMillis()/MILLIS_PER_SECOND;

        long maxAttempts = courseModel.getMaxAttempts();

        // An end equal to now still counts as open. Only an end strictly before now expires the
        // course.
        if (end_time < currentTimestamp) {
            return ATTEMPT_STATUS_COURSE_EXPIRED;
        }
        else {
            CourseScormRecord csr = CourseScormRecord.getRecordForUserByTrainingObject(userId,
                    t_obj_id);
            // No record, or a record without a status, means no attempt has ended, so starting is
            // allowed.
            if (csr == null) {
                return ATTEMPT_STATUS_VALID;
            }
            else if (csr.status == null) {
                return ATTEMPT_STATUS_VALID;
            }
            else {
                Log.d(LMSAPP,"Status: " + csr.status + " Attempt(Max = " + maxAttempts + ") : " + csr.attempt);

                // Any other status, such as incomplete or failed, never counts against the attempt
                // limit here.
                if (csr.status.equals("passed") || csr.status.equals("completed")) {

                    if (maxAttempts <= csr.attempt) {
                        return ATTEMPTS_EXPIRED;
                    }
                    else {
                        return ATTEMPT_STATUS_VALID;
                    }
                }
                else {
                    return ATTEMPT_STATUS_VALID;
                }
            }
        }
    }

    /**
     * Course Dependency for Offline Courses
     */
    public static JSONObject dependentTrainingObject(long trainingObjectId) {
        Log.d("running_course", "utils dependent training object");
        TrainingObject curTrainingObject = TrainingObject.findById(TrainingObject.class,
                trainingObjectId);
        if (curTrainingObject == null) {
            Log.d("Dependency2:", "case1");
            return  null;
        }
        Dependency d = Dependency.findById(Dependency.class,
                Long.valueOf(curTrainingObject.dependencyId));
        if (d == null) {
            Log.d("Dependency2:", "case2");
            return null;
        } else {
            if (d.satisfied != 1) {
                JSONObject dependency = new JSONObject();
                try {
                    dependency.put("name", d.trainingObjectName);
                    dependency.put("type", d.trainingObjectType);
                    if (d.satisfiedNotSynced == 1) {
                        Log.d("Dependency2:", "case4");
                        dependency.put("notSynced", true);
                    } else {
                        Log.d("Dependency2:", "case5");
                        dependency.put("notSynced", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Dependency2:", "returning");
                return dependency;
            }
            Log.d("Dependency2:", "case3");
            return null;
        }
    }

    /**
     * Creates a CourseScormRecord Object with proper values
     */
    public static CourseScormRecord createCourseScormRecord(Context context, CourseModel
            courseModel, int userId) {
        Log.d("running_course", "utils update database");

        long currentTimestamp = System.currentTimeMillis()/MILLIS_PER_SECOND;
        long tObjId = courseModel.getTrainingObjectId();
        // With no TrainingObjectCourse, getMaxAttempts returns Integer.MAX_VALUE, which removes
        // the limit.
        long maxAttempt = getMaxAttempts(tObjId);

        List<CourseScormRecord> records = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER BY attempt DESC LIMIT 1",
                String.valueOf(userId), String.valueOf(tObjId));

        if (records.isEmpty()) {
            Log.d("createCourseScormRecord", "new");
            // A null status is what the checks in this class read as an attempt that has not
            // ended. Times are in seconds.
            CourseScormRecord newRecord = new CourseScormRecord();
            newRecord.userId = userId;
            newRecord.trainingObjectId = tObjId;
            newRecord.attempt = 1;
            newRecord.startTime = currentTimestamp;
            newRecord.endTime = 0;
            newRecord.status = null;
            newRecord.score = null;
            newRecord.maxScore = null;
            newRecord.synced = 0;
            newRecord.created = currentTimestamp;
            newRecord.updated = currentTimestamp;
            newRecord.save();
            return newRecord;
        } else {
            int attempt = records.get(0).attempt;
            if (records.get(0).status == null) {
                Log.d("CourseUtils::getCsrId", "null/incomplete");
                // updated is changed on the returned object but not saved here. The change
                // persists only if the record is saved later.
                records.get(0).updated = currentTimestamp;
                return records.get(0);
            }
            else if (records.get(0).status.equals("incomplete")) {
                Log.d("CourseUtils::getCsrId", "null/incomplete");
                records.get(0).updated = currentTimestamp;
                return records.get(0);
            }
            else if(records.get(0).status.equals("passed") || records.get(0).status.equals("completed")) {
                Log.d("CourseUtils::getCsrId", "null/incomplete");
                // The >= test makes an attempt equal to the maximum the last one allowed.
                if (attempt >= maxAttempt) {
                    Log.d("CourseUtils::createCourseScormRecord", "max attempts reached");
                    return null;
                } else {
                    Log.d("createCourseScormRecord", "new");
                    CourseScormRecord newRecord = new CourseScormRecord();
                    newRecord.userId = userId;
                    newRecord.trainingObjectId = tObjId;
                    newRecord.attempt = attempt + 1;
                    newRecord.startTime = currentTimestamp;
                    newRecord.endTime = 0;
                    newRecord.status = null;
                    newRecord.score = null;
                    newRecord.maxScore = null;
                    newRecord.synced = 0;
                    newRecord.created = currentTimestamp;
                    newRecord.updated = currentTimestamp;
                    newRecord.save();
                    return newRecord;
                }
            }
            else{
                return records.get(0);
            }
        }
    }

    /**
     * Creates a CourseOtherRecord Object with proper values
     */
    public static CourseOtherRecord createCourseOtherRecord(Context context, CourseModel courseModel, int userId) {
        Log.d("running_course", "utils update database");
        long tObjId = courseModel.getTrainingObjectId();
        // cId is one past the highest id in course_other_record. When findById finds no row for
        // it, a new record is saved with that explicit id.
        long cId = getCorId(userId, tObjId);
        long attempt = getCorAttempt(userId, tObjId);
        long maxAttempt = getMaxAttempts(tObjId);

        if (attempt > maxAttempt) {
            return null;
        }
        long currentTimestamp = System.currentTimeMillis()/MILLIS_PER_SECOND;

        CourseOtherRecord newRecord = CourseOtherRecord.findById(CourseOtherRecord.class, cId);

        if (newRecord == null) {
            CourseOtherRecord courseOtherRecord = new CourseOtherRecord();
            courseOtherRecord.setId(cId);
            courseOtherRecord.userId = userId;
            courseOtherRecord.trainingObjectId = tObjId;
            courseOtherRecord.attempt = (int)attempt;
            courseOtherRecord.status = null;
            courseOtherRecord.synced = 0;
            courseOtherRecord.created = currentTimestamp;
            courseOtherRecord.updated = currentTimestamp;
            courseOtherRecord.save();
            return courseOtherRecord;
        }
        else {
            // An existing row only gets its updated time refreshed and saved.
            newRecord.updated = currentTimestamp;
            newRecord.save();
            return newRecord;
        }
    }

    /**
     * Returns CourseScormRecord ID for the courseModel
     * @param userId : logged in user
     * @param t_obj_id : the training object id for the course
     * @return long
     */
    public static long getCsrId(int userId, long t_obj_id) {

        Log.d("CourseUtils::getCsrId", "inside");
        List<CourseScormRecord> records = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER BY attempt DESC LIMIT 1",
                String.valueOf(userId), String.valueOf(t_obj_id));

        if (records.isEmpty()) {
            Log.d("CourseUtils::getCsrId", "Empty records");
            // With no row for this user and object, the highest id in the table plus 1 is returned,
            // or 1 when the table is empty.
            List<CourseScormRecord> highestIdRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                    "SELECT * FROM course_scorm_record ORDER BY id DESC LIMIT 1");

            if (highestIdRecords.isEmpty()) {
                Log.d("CourseUtils::getCsrId", "Empty records2");
                return 1;
            } else {
                Log.d("CourseUtils::getCsrId", "new id");
                return highestIdRecords.get(0).getId() + 1;
            }

        } else {
            Log.d("CourseUtils::getCsrId", "record found");
            CourseScormRecord latestRecord = records.get(0);
            Log.d("CourseScorm:", "latest record status= "+ latestRecord.status);
            if (latestRecord.status == null || latestRecord.status.equals("incomplete")) {
                Log.d("CourseUtils::getCsrId", "null/incomplete");
                return latestRecord.getId();
            } else if (latestRecord.status.equals("passed") || latestRecord.status.equals("completed")) {
                Log.d("CourseUtils::getCsrId", "passed/completed");
                // A finished latest attempt means a new row is expected. Its id is taken as one
                // past the highest id in the whole table.
                List<CourseScormRecord> highestIdRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                        "SELECT * FROM course_scorm_record ORDER BY id DESC LIMIT 1");
                if (highestIdRecords.isEmpty()) {
                    Log.d("CourseUtils::getCsrId", "empty records");
                    return 1;
                } else {
                    return (highestIdRecords.get(0).getId() + 1);
                }
            } else {
                // Any other status, such as failed, depends on tracking data: rows in
                // course_scorm_track for this record whose parameter contains "cmi.interaction",
                // for example "cmi.interactions.0.id".
                Log.d("CourseUtils::getCsrId", "unreachable?");
                List<CourseScormTrack> track = CourseScormTrack.findWithQuery(CourseScormTrack.class, "SELECT * FROM course_scorm_track WHERE parameter LIKE ? AND csr_id=?", "%cmi.interaction%",
                        String.valueOf(latestRecord.getId()));
                // Without interaction data the latest record is reused. It is set to synced 0,
                // given a new updated time and saved, and its id is returned.
                if (track.isEmpty()) {
                    Log.d("CourseUtils::getCsrId", "tracking data empty?");
                    latestRecord.synced = 0;
                    latestRecord.updated = System.currentTimeMillis()/MILLIS_PER_SECOND;
                    latestRecord.save();
                    return latestRecord.getId();
                } else {
                    // With interaction data a new row is expected, so the id one past the table's
                    // highest is returned. The latest record is itself in the table, so this query
                    // cannot come back empty.
                    List<CourseScormRecord> highestIdRecords = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                            "SELECT * FROM course_scorm_record ORDER BY id DESC LIMIT 1");
                    Log.d("CourseUtils::getCsrId", "returning=" + highestIdRecords.get(0).getId() + "1");
                    return (highestIdRecords.get(0).getId() + 1);
                }
            }
        }
    }

    /**
     * Returns one past the highest id in course_other_record, or 1 when the table is empty. For
     * example, a highest id of 41 gives 42.
     */
    public static long getCorId(int userId, long t_obj_id) {
        List<CourseOtherRecord> records = CourseOtherRecord.findWithQuery(CourseOtherRecord.class,
                "SELECT * FROM course_other_record ORDER BY id DESC LIMIT 1");

        if (records.isEmpty()) {
            return 1;
        }
        else {
            return records.get(0).getId() + 1;
        }
    }

    /**
     * Reads maxAttempts from the newest TrainingObjectCourse row for the object. With no row it
     * returns Integer.MAX_VALUE, so the limit checks in both record creators are never reached.
     */
    private static long getMaxAttempts(long tObjId) {
        List<TrainingObjectCourse> fetchResults = TrainingObjectCourse.findWithQuery
                (TrainingObjectCourse.class, "SELECT * FROM training_object_course WHERE " +
                        "training_object_id=? ORDER BY id DESC LIMIT 1", String.valueOf(tObjId));
        if (fetchResults.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        TrainingObjectCourse tObjCourse = fetchResults.get(0);
        Log.d(LMSAPP, "In getCourseMaxAttempt: " + tObjCourse.maxAttempts);
        return tObjCourse.maxAttempts;
    }

    /**
     * Returns the attempt number the next SCORM launch would carry, using the same cases as
     * getCsrId. The latest attempt is kept for a null or incomplete status, or when there is no
     * interaction tracking. Otherwise the result is the latest attempt plus one. Example: a passed
     * attempt 2 gives 3, and no rows gives 1.
     */
    private static int GetCsrAttempt(int userId, long tObjId) {
        List<CourseScormRecord> records = CourseScormRecord.findWithQuery(CourseScormRecord.class,
                "SELECT * FROM course_scorm_record WHERE user_id=? AND training_object_id=? ORDER" +
                        " BY attempt DESC LIMIT 1", String.valueOf(userId), String.valueOf(tObjId));

        if (records.isEmpty()) {
            return 1;
        }
        else {
            CourseScormRecord latestRecord = records.get(0);

            Log.d(LMSAPP, "In getCsrAttempt:\nlatest record attempt: " + latestRecord.attempt);
            if (latestRecord.status == null || latestRecord.status.equals("incomplete")) {
                return  latestRecord.attempt;
            }
            else if (latestRecord.status.equals("passed") || latestRecord.status.equals("completed")) {
                return (latestRecord.attempt + 1);
            }
            else {
                List<CourseScormTrack> track = CourseScormTrack.findWithQuery(CourseScormTrack.class, "SELECT * FROM course_scorm_track WHERE parameter LIKE ? AND csr_id=?", "%cmi.interaction%",
                        String.valueOf(latestRecord.getId()));
                if (track.isEmpty()) {
                    return latestRecord.attempt;
                }
                else {
                    return (latestRecord.attempt + 1);
                }
            }
        }
    }

    /**
     * Returns the next attempt number for non-SCORM content: one more than the newest record's
     * attempt, or 1 when none exist. The status is not checked, so every record counts as
     * finished.
     */
    private static int getCorAttempt(int userId, long t_obj_id) {
        List<CourseOtherRecord> records = CourseScormRecord.findWithQuery(CourseOtherRecord.class,
                "SELECT * FROM course_other_record WHERE user_id=? AND training_object_id=? ORDER" +
                        " BY id DESC LIMIT 1", String.valueOf(userId), String.valueOf(t_obj_id));

        if (records.isEmpty()) {
            return 1;
        }
        else {
            CourseOtherRecord latestRecord = records.get(0);

            Log.d(LMSAPP, "In getCsrAttempt:\nlatest record attempt: " + latestRecord.attempt);
            return (latestRecord.attempt + 1);
        }
    }

    /**
     * Starts Course and returns appropriate bundle for intent
     */
    public static Bundle startCourse(Context context, CourseModel courseModel, int userId, long cId) {
        Log.d("running_course", "utils start course");

        long id = courseModel.getId();
        Bundle extras = new Bundle();

        // getExtension must not return null, because GetMimeType calls equals on it.
        String mimeType = GetMimeType(courseModel.getExtension());
        if (mimeType == null) {
            extras.putString("status", "Scorm");
            extras.putLong("id", id);
            extras.putLong("csrId", cId);
        } else {
            CourseOtherRecord cor = CourseOtherRecord.findById(CourseOtherRecord.class, cId);
            if (cor == null) {
                extras.putString("status", "Error");
            } else {
                // Non-SCORM content is recorded as passed and saved as soon as it is opened.
                cor.status = "passed";
                cor.updated = System.currentTimeMillis()/MILLIS_PER_SECOND;
                cor.save();
                SharedPreferences userData = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                // loginID comes from the "user" preferences. When it is absent, null is put in the
                // bundle.
                String emailId = userData.getString("loginID", null);

                extras.putString("status", "Flash");
                extras.putString("mimeType", mimeType);
                extras.putString("Extension", courseModel.getExtension());
                extras.putString("emailId", emailId);
                extras.putString("id", String.valueOf(id));
            }
        }

        return extras;
    }

    /**
     * Maps a file extension to a MIME type by exact, case-sensitive match, so "MP4" or ".mp4" give
     * null. All image extensions share the broad value "image", and csv maps to the Excel type. A
     * null result tells startCourse to treat the content as SCORM.
     */
    private static String GetMimeType(String name) {
        Log.d(LMSAPP, "flash content extension = " + name);
        if (name.equals("mp4")) {
            return "video/mp4";
        }
        else if (name.equals("mp3")) {
            return "audio/mp3";
        }
        if (name.equals("jpeg") || name.equals("jpg") || name.equals("png")) {
            return "image";
        }
        else if (name.equals("pdf")) {
            return "application/pdf";
        }
        else if (name.equals("ppt") || name.equals("pot") || name.equals("pps") ||
                name.equals("ppa")) {
            return "application/vnd.ms-powerpoint";
        }
        else if (name.equals("pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        }
        else if (name.equals("potx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.template";
        }
        else if (name.equals("ppsx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        }
        else if (name.equals("ppam")) {
            return "application/vnd.ms-powerpoint.addin.macroEnabled.12";
        }
        else if (name.equals("pptm")) {
            return "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        }
        else if (name.equals("potm")) {
            return "application/vnd.ms-powerpoint.template.macroEnabled.12";
        }
        else if (name.equals("ppsm")) {
            return "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
        }
        else if (name.equals("doc") || name.equals("dot")) {
            return "application/msword";
        }
        else if (name.equals("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        else if (name.equals("dotx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
        }
        else if (name.equals("docm")) {
            return "application/vnd.ms-word.document.macroEnabled.12";
        }
        else if (name.equals("dotm")) {
            return "application/vnd.ms-word.template.macroEnabled.12";
        }
        else if (name.equals("xls") || name.equals("xlt") || name.equals("xla") ||
                name.equals("csv")) {
            return  "application/vnd.ms-excel";
        }
        else if (name.equals("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        else if (name.equals("xltx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
        }
        else if (name.equals("xlsm")) {
            return "application/vnd.ms-excel.sheet.macroEnabled.12";
        }
        else if (name.equals("xltm")) {
            return "application/vnd.ms-excel.template.macroEnabled.12";
        }
        else if (name.equals("xlam")) {
            return "application/vnd.ms-excel.addin.macroEnabled.12";
        }
        else if (name.equals("xlsb")) {
            return "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
        }
        else {
            return null;
        }
    }
}
