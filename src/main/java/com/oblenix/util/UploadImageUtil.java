/*
 * Uploads the photo of each record in a list of check records to an HTTP file endpoint, one
 * multipart POST at a time. Each request's fileName query value is built from the record's retime
 * and card number. Only an HTTP 200 reply whose body is exactly OK counts as success; it
 * increments ReadCardInfoActivity.uploadCount, calls updateIsNeedUp with "1", deletes the local
 * file and sends UPLOAD_OK. Records with no photo path or a missing file get updateIsNeedUp with
 * "1" without an upload. DIALOG_DISMISS is sent once the loop ends.
 */
package com.oblenix.util;

import android.os.Handler;

import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.sbus.activity.ReadCardInfoActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadImageUtil {
	protected static final int DIALOG_DISMISS = 10;
	protected static final int UPLOAD_OK = 11;
	public static void uploadImg(ArrayList<CheckRecrds> checkRecrds,Handler handler,CheckRecordsService checkRecordsService) {
		// Reset first so the shared counter ends up counting only the successful uploads of this
		// call.
		ReadCardInfoActivity.uploadCount=0;
		for (int i = 0; i < checkRecrds.size(); i++) {
			if (checkRecrds.get(i).getPhoto()!=null) {
				String path = checkRecrds.get(i).getPhoto();
				System.out.println("第"+(i+1)+"张图========="+path);
				File targetFile = new File(path);
				if (targetFile!=null) {
					if (targetFile.exists()) {
						System.out.println("照片存在");
						String retime=checkRecrds.get(i).getRetime();
						
						//2015-07-14 13:51:39.0
						String time=retime.replace(" ", "").replaceAll("-", "").replace(":", "");
						// After spaces, dashes and colons are removed, a value shaped like the one
						// above ends in ".0", and cutting the last two characters drops that
						// fraction.
						time=time.substring(0,time.length()-2);
						
						//时间+工号
						String name_cardno=time+checkRecrds.get(i).getCardno();
						
						String targetURL = "http://files.example/ashx/OtherFileServer/FileUpload.ashx?fileName="+name_cardno;
						PostMethod filePost = new PostMethod(targetURL);
			            try {
			            	// The part takes the local file's own name; the name the server
			            	// receives comes from the fileName query parameter.
			            	Part[] parts = { new FilePart(targetFile.getName(), targetFile)};
			                filePost.setRequestEntity(new MultipartRequestEntity(parts,filePost.getParams()));
			                HttpClient client = new HttpClient();
			                // Only the connect timeout is set here, at 20000 ms; no read timeout
			                // is set in this code.
			                client.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
			                int status = client.executeMethod(filePost);
			                if (status == HttpStatus.SC_OK) {
			                	System.out.println("=======上传后返回====="+filePost.getResponseBodyAsString());
			                	// A 200 reply with any other body leaves the record's flag alone
			                	// and keeps the file on disk.
			                	if(filePost.getResponseBodyAsString().equals("OK")){
			                		ReadCardInfoActivity.uploadCount++;
			                		checkRecordsService.updateIsNeedUp("1",checkRecrds.get(i).getId());
			                		targetFile.delete();
			                		if (handler!=null) {
			                			handler.sendEmptyMessage(UPLOAD_OK);
									}
			                	}
			                    System.out.println("=========上传成功");	
			                } else {
			                    System.out.println("=========上传失败");
			                }
			            } catch (Exception ex) {
			                ex.printStackTrace();
			            } finally {
			            	filePost.releaseConnection();
			            }
					}else{
						System.out.println("1=====照片不存在");
						// A missing file is flagged like an uploaded one, so the record is not
						// tried again through this flag.
						checkRecordsService.updateIsNeedUp("1",checkRecrds.get(i).getId());
					}
				}
			}else{
				System.out.println("2======照片不存在");
				checkRecordsService.updateIsNeedUp("1",checkRecrds.get(i).getId());
			}
		}
		// Sent after every record has been handled, whatever the individual outcomes were.
		if (null!=handler) {
			handler.sendEmptyMessage(DIALOG_DISMISS);
		}
	}
}
