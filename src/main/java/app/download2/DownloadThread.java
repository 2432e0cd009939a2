/*
 * Downloads one byte range of a URL over HTTP into a target file shared with other threads,
 * starting at a given file offset. run() opens the connection, asks for the range when the checker
 * reports range support, and then validates the status, the length and the extension. On any
 * rejection it sets an error code on the task and returns. Otherwise it streams 20480-byte chunks
 * into the file, periodically syncing to disk and saving the position through the recorder. The
 * volatile paused and finished flags let another thread end the loop.
 */
package app.download2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import model.DownloadTask;
import app.util.Logger;

public class DownloadThread implements Runnable{
	public URL        url; 
	public File    targetFile;   
	public long    startPosition;  //该线程负责下载的开始位置  
	public long    curPosition;    //当前下载的位置  
	public long    endPosition;    //结束位置  
	public int        threadId = 0;   //当前线程id  
	public Downloader controller;  
	public DownloadStore recorder;
	/**
	 * Set true by the loop on end of stream or overshoot, in the catch block, and in finally, so
	 * every exit of run() leaves it true.
	 */
	public volatile boolean finished  = false;
	public MirrorDownloader checker;
	public long fileOffset;  //写入文件的偏移位置
	public long written =0;//线程下载的字节数
	/**
	 * Single-element array counting the bytes counted since the last periodic save; it is added to
	 * totalBytes and reset to zero at each save.
	 */
	public long[] pendingBytes = new long[1];  //最新的未处理长度 
	public long syncCounter = 0;  //计数器，每次+1，当=20 的时候进行一次同步
	public volatile boolean paused = false;
	
	public volatile boolean stopped = false;
	public String currentUrl = null;
	/**
	 * Running sum of pendingBytes, updated only at the periodic saves inside the loop.
	 */
	public long totalBytes;
	public DownloadTask task = null;
	public String hostIp = null;
	
	/**
	 * Only stores state; curPosition begins at startPosition, and no I/O happens until run().
	 */
	public DownloadThread(Downloader controller,  MirrorDownloader checker,DownloadStore recorder, DownloadTask task, int threadId, URL url, File targetFile, long startPositon, long endPositon, long fileOffset){
        this.controller = controller;
        this.checker = checker;
        this.recorder = recorder;
        this.task = task;
	    this.threadId = threadId;  
	    this.url = url;  
	    this.targetFile = targetFile;  
	    this.startPosition = startPositon;  
	    this.curPosition = startPositon;  
	    this.endPosition = endPositon;
	    this.fileOffset = fileOffset;
	}    
	private void log(String value) {
	}
	private void reportError(Throwable e) {
		Logger.logError(e);
	}

	/**
	 * Returns null when the host lookup fails, after logging the error, so task.add may receive
	 * null.
	 */
	private String resolveHostAddress(URL url) {
		String hostAddress = null;
		try {
			hostAddress = InetAddress.getByName(url.getHost()).getHostAddress();
		} catch (Exception e) {
			log("获取 ip 地址\ufffd?? 异常");
			reportError(e);
		}
		return hostAddress;
	}
	@Override
	public void run() {
		byte[] data = new byte[20480];
		HttpURLConnection current = null;
		RandomAccessFile currentFile = null;
		BufferedInputStream input = null;
		try {
			currentUrl = url.toString();
			current = (HttpURLConnection) url.openConnection();
			current.setRequestMethod("GET");
			current.setConnectTimeout(7*1000);  
			current.setReadTimeout(7*1000); 
			current.setRequestProperty("Accept", "*/*");
			 current.setRequestProperty("Referer", url.toString()); 
			current.setRequestProperty("Charset", "UTF-8"); 
			current.setRequestProperty("Accept-Encoding", "identity");
			// Without this header the server sends the whole body, which is still written starting
			// at fileOffset.
			if (checker.getSupportsRange()) {
				//如果支持断点续传
			    current.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);  //这里是分段下载的要点，是一个开关
			}
			current.setAllowUserInteraction(true);
			int code = current.getResponseCode();
			log(threadId+"下载地址 "+current.getURL().toString()+"  返回的状态码: "+code);

			// Any status other than 200 or 206 sets error type 208 on the task and records the
			// code with hostIp as this instance last held it.
			if  (code == HttpURLConnection.HTTP_OK ||  code == HttpURLConnection.HTTP_PARTIAL) {
				  //只有 200 或 206 才继续下载
			} else{
				 log("下载状\ufffd?\ufffd码返回错误\ufffd??"+currentUrl +"  返回状\ufffd?\ufffd吗\ufffd?? " +code);
				 task.addResponseIp("ip="+hostIp+",code="+code);
				 task.setErrorType(208);
				 return;
			}
			checker.checkHijack(task);
			for(Map.Entry<String, List<String>> entry :current.getHeaderFields().entrySet()){  
				String type = entry.getKey();  
				List<String> val = entry.getValue();  
				log(threadId+" "+task.getId()+": "+type+" = "+val);  
		   }
			hostIp =resolveHostAddress(url);
			task.add(hostIp);
			log(threadId+" 响应ip "+hostIp);
			String Content_Range = current.getHeaderField("Content-Range");
			log(threadId+" Content_Range "+Content_Range);
			log(threadId+" startPosition "+startPosition);
			log(threadId+" endPosition "+endPosition);
			
			log(threadId+" 服务返回的数据大\ufffd??  "+current.getContentLength()+"    \ufffd??要下载的数据大小\ufffd??"+(endPosition -startPosition));
			// The Range end is inclusive, so bytes=0-999 yields 1000 bytes while end minus start
			// is 999, a difference of 1; up to 2 is tolerated. An unknown length reported as -1
			// makes the difference large and the range is rejected.
			int sizeDiff = (int)Math.abs((endPosition -startPosition) - (long)current.getContentLength());
			log("数据大小差距 :"+sizeDiff);
			if (sizeDiff > 2) {
				log("数据大小差距 "+sizeDiff+" 差太远了，不能使用这份数据\ufffd??");
				//把这个异常类型，告诉上层
				task.setErrorType(2010);
				return;
			}
			// The URL the connection ended on must pass the extension check unless the task
			// ignores hijacking; otherwise error type 203 is set.
			if (!checker.hasAllowedExtension(current.getURL().toString()) && !task.isIgnoreHijacked()) {
				task.setErrorType(203);
			    return;
			} else {
				//无任何问题，进行下载
			}
			
			InputStream inputStream = current.getInputStream();
			if (inputStream != null) {
				input = new BufferedInputStream(inputStream, 20480);
			} else {
				task.setErrorType(209);
			    return;
			}
			log("file = "+targetFile.getAbsolutePath());
			// RandomAccessFile 属于底层操作，如果分多线程操作同一个文件，也不怕会有线程安全问题  
			currentFile = new RandomAccessFile(targetFile, "rw");  
			currentFile.seek(fileOffset);   //定位到写入偏移位置
			finished = false;  
			log(threadId+" thread start  "+startPosition+"  ->  "+endPosition+"   "+paused);
			Thread.sleep(100);
			//开始下载  删除之前的记录
			recorder.deleteRecord(1, task.getId(), task.getDataType());
			
			//每次读取少量字节的方式进行读取；Range 的结束位置也属于本段
			while (curPosition <= endPosition) {  
				// paused and finished are volatile, so a setPaused or setFinished call from
				// another thread ends the loop at the next chunk.
				if (this.paused || finished) {  
					break;
				} else {
					int len = input.read(data, 0, 20480);  
					if (len == -1 || len == 0) {   //当前这波结束了
						log(threadId+" read data size "+len+"   "+"当前读到的位\ufffd??  curPosition="+curPosition+"   endPosition="+endPosition);
						finished = true;  
						break;
					}  
					currentFile.write(data, 0, len); 
					curPosition = curPosition + len;   //当前写到哪里了
					// The whole chunk is already written to the file, but only the part up to
					// endPosition is added to the counters. For example, with curPosition 1010 and
					// endPosition 999, offset is 11 and len minus 11 is counted.
					if (curPosition > endPosition) {  //读到了超出结束位置的数据，多余部分不计入
						long offset = curPosition - endPosition;
						written += (len - offset);  
						pendingBytes[0] += (len - offset);
						
						//最后一片数据块
						log(threadId+" 号线程，文件同步\ufffd??\ufffd??");
						currentFile.getFD().sync();
						log(threadId+" 号线程，文件同步成功");
						log(threadId+" 号线程，你这个时候应该\ufffd??出了!! 当前读到的位\ufffd??  curPosition="+curPosition+"   endPosition="+endPosition);
						finished = true;  
					} else {
						written += len; 
						pendingBytes[0] +=  len; 
					}
					  //每隔一定的读取次数，同步保存一次
					if (!this.paused && syncCounter == 20) {
						long _sums = pendingBytes[0];
						totalBytes = (totalBytes + _sums);
						
						log(threadId+" 号线程，文件同步\ufffd??\ufffd??");
						currentFile.getFD().sync();
						log(threadId+" 号线程，文件同步成功");
						log(threadId+" 号线程，记录线程下载位置\ufffd??  curPosition="+curPosition+"   endPosition="+endPosition);
						recorder.saveRecord(curPosition ,task.getId(),task.getDataType(), threadId  ,this);
						//重置
						pendingBytes[0] =(long)0;
						syncCounter = 0;
					}else {
						//当没有到达同步的界限的时候，++
						syncCounter++;
					} 
				}  
			}  
			
			// After the loop the file is always synced; curPosition is saved as the final record
			// only when not paused, so a paused thread keeps its last periodic record.
			log(threadId+" 号线程，文件同步\ufffd??\ufffd??");
			currentFile.getFD().sync();  //线程终止的时候进行一次同步
			log(threadId+" 号线程，文件同步成功");
			log(threadId+" 号线程，已经\ufffd??出，当前读到的位\ufffd??  curPosition="+curPosition+"   endPosition="+endPosition);
			//当下载结束的时候，要对当前的纪录进行更新
			if (!paused) {
			//未暂停时记录当前下载位置
			recorder.saveRecord(curPosition ,task.getId(),task.getDataType(), threadId  ,this);
       			pendingBytes[0] =(long)0;
			}
			log(threadId+" 下载线程是否被主动暂停： "+paused);
			  
		} catch (Exception e) {  
			log(threadId+" 号，线程下载异常"+e);
			// After an error, isPaused() and isFinished() both report true to callers, and the
			// handler receives the controller to react.
			this.paused = true;   //这里用到了pasued ，发生了异常  这里设为true
			finished = true;				 

			//处理异常 例如 FileNotFoundException 文件没有找到  
            ErrorHandler.handleError(e, controller);  
		}finally {  
			// finally runs on every exit, including the early error returns, syncing and closing
			// the file before closing the input stream.
			log(threadId+" 号，\ufffd?? finally \ufffd?? 同步数据\ufffd??\ufffd??");
			try {
				if (currentFile != null) {
					currentFile.getFD().sync();
					log(threadId+" 号，\ufffd?? finally \ufffd?? 同步数据成功");
					currentFile.close();  
				}
			if(input != null) {
				input.close();  
			}
			} catch (Exception e) {
				e.printStackTrace();
				log(threadId+" 号，\ufffd?? finally \ufffd?? 线程下载异常"+e);
			}
			finished = true;  
		}  
		
	}

	
	public long getCurPosition() {  
		return curPosition;  
	} 
	
	public long getEndPosition() {  
		return endPosition;  
	}

	/** Where this thread took up its range: the position when the range was last paused. */
	public long getPausedSize() {
		// Returns the start of the range given to the constructor; run() never changes it.
		return startPosition;
	}
	
	public int getThreadId() {
        return threadId;
    }  
	
	public URL getUrl() {
      return url;
     } 
	 
	public long getFileOffset() {
      return fileOffset;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	
	public boolean isStopped() {
		return stopped;
	} 
	
	 /**
	  * Takes effect at the next loop check in run(), which breaks out and then skips the final
	  * position save.
	  */
	 public void setPaused(boolean paused) {
		 this.paused = paused;
    }
	public void setFinished(boolean finished) {
		 this.finished = finished;
    }
	public void setStopped(boolean stopped) {
		 this.stopped = stopped;
    }
}
