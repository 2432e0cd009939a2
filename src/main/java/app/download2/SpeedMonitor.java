/*
 * Runs periodic speed checks over an array of download segments and pauses segments that are too
 * slow. It also records the URL of the segment with the highest average speed in fastestSource.
 * checkSpeeds is meant to be called once per tick. It advances each unpaused segment's tick count,
 * and every checkInterval ticks it compares the data gained since the last check against minSpeed
 * and against 60% of the fastest average. averageSpeed separately keeps a rolling set of up to
 * five speed samples.
 */
package app.download2;

import java.util.HashMap;
import java.util.Map;

import model.DownloadSegment;
import app.util.Logger;

/**
 * 下载速度检测模块，用于检测下载速度并进行优化
 */
public class SpeedMonitor {
	
	/**
	 * 检测下载速度的间隔次数
	 */
	public int checkInterval = 10;
	
	/**
	 * 当前最快服务器地址
	 */
	public String fastestSource = null;
	
	/**
	 * 速度检测记录
	 */
	public Map<String, Integer> speedRecords=null;
	
	/**
	 * 最低下载数据量
	 */
	public int minSpeed = 2 * 1024;
	
	private void log(String msg) {
		Logger.log(msg);
	}
	
	private void logError(Throwable e) {
		Logger.logError(e);
	}

	public SpeedMonitor() {
		super();
		speedRecords = new HashMap<String, Integer>();
	}
	
	
	/**
	 * 计算平均下载速度
	 * 
	 * @param downThreads
	 * @return
	 */
	private long[] computeAverageSpeeds(DownloadSegment[] downThreads) {
		// The average for each segment is the bytes since resume (current position minus paused
		// size) divided by its tick count. Segments with zero ticks stay at 0.
		long[] speeds = new long[downThreads.length];
		for (int i = 0; i < downThreads.length; i++) {
			int times = downThreads[i].getDownTimes();//已下载的时间/秒
			long currentDown = downThreads[i].getInfo().getCurPosition() - downThreads[i].getInfo().getPausedSize() ;//当前已下载的数据，用当前的现在-暂停时的
			if (times != 0) {
				speeds[i] = currentDown / times;//从下载开始到现在为止的下载时间，和该时间段下载的数据量
			}
		}
		return findMaxIndex(speeds);
	}
	
	/**
	 * 返回一个包含最大值和该最大值的下标的数组,返回长度为2的数组，
		result[0]表示最大值，result[1]表示最大值的下标
	 * 
	 * @param speeds
	 * @return
	 */
	private long[] findMaxIndex(long[] speeds) {
		// Starts at {0, 0} and uses a strict less-than, so ties keep the earlier index. When every
		// speed is 0 or less, index 0 is returned.
		long[] result = new long[2];
		for (int i = 0; i < speeds.length; i++) {
			if (result[0] < speeds[i]) {
				result[0] = speeds[i];
				result[1] = i;
			}
		}
		return result;
	}

	/**
	 * 检查下载速度，优化下载速度
	 * 
	 * @param downThreads
	 */
	public void checkSpeeds(DownloadSegment[] downThreads) {
		for (int i = 0; i < downThreads.length; i++) {
			
			// Read before the increment below, so with checkInterval 10 the check fires on the
			// calls that see 10, 20 and so on.
			int downTimes = downThreads[i].getDownTimes();//已下载的时间/秒
			if (!downThreads[i].getInfo().isPaused()) {
				// 未暂停时计时加一
				downThreads[i].setDownTimes(downThreads[i].getDownTimes() + 1);
			}
			
			log("检查高速下载地址，当前下载  downTimes = " + downTimes + " 限定检查时间 checkHighSpeedTimes = " + checkInterval);
			// 每到检测间隔进行一次速度检测
			if (downTimes != 0 &&  downTimes % checkInterval == 0) {
				// 当前已下载的数据量
				long lastDownSize = downThreads[i].getDownSize();
				// 本次检测周期内下载的数据量
				long tempDownSize = lastDownSize - downThreads[i].getLastDownSize();
				log(i + " 号，下载时间已到 检测的时间  tempDownSize = " + tempDownSize);
				// 下载的数据量低于最小要求，暂停该线程
				if (tempDownSize < minSpeed) {
					log(i + " 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测");
					downThreads[i].getInfo().setPaused(true);//强制暂停
					downThreads[i].getInfo().setPaused(true);//禁止显示的暂停工作
					downThreads[i].setDownTimes(0);
					long[] speedInfos = computeAverageSpeeds(downThreads);//计算最快的下载线程
					int index = (int) speedInfos[1];
					String newFastestSource = downThreads[index].getInfo().getUrl().toString();
					log(index + " 号下载最快，下载数据为：" + speedInfos[0] + "  数据源：" + newFastestSource);
					fastestSource = newFastestSource;
				} else {
					long[] speedInfos = computeAverageSpeeds(downThreads);//计算最快的下载线程
					int index = (int) speedInfos[1];
					long maxSpeed = speedInfos[0];
					String newFastestSource = downThreads[index].getInfo().getUrl().toString();
					log(index + " 号下载最快，下载数据为：" + speedInfos[0] + "  数据源：" + newFastestSource);
					fastestSource = newFastestSource;
					if (i == index) {
						// 当前线程最快就直接记录当前下载的数据量
						downThreads[i].setLastDownSize(lastDownSize);
					} else {
						// 判断下载速度是否及格
						String downloadingSource = downThreads[i].getInfo().getUrl().toString();
						// Example: maxSpeed 10000 gives betweenSize 6000. A tempDownSize of 50000
						// gives tempSpeed 5000, so the segment is paused if it is not already
						// using the fastest URL, and its retry count is decreased by one.
						int tempSpeed = (int) (tempDownSize / checkInterval);
						double between = (double)maxSpeed;
						int betweenSize = (int) (between * 0.6);
						log("size * 0.6 = " + betweenSize + "     " + tempSpeed);
						if (betweenSize > tempSpeed && betweenSize > minSpeed && !newFastestSource.equals(downloadingSource)) {
							log(i + " 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测");
							downThreads[i].getInfo().setPaused(true);
							downThreads[i].getInfo().setPaused(true);
							downThreads[i].setRetryTimes(downThreads[i].getRetryTimes() - 1);
							// 重新计时
							downThreads[i].setDownTimes(0);
						} else {
							if (newFastestSource.equals(downloadingSource)) {
								log(i + " 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测");
							}else if (minSpeed > betweenSize) {
								log(i + " 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载");
							}
							
							// Only a segment that passes keeps its new baseline, so a paused one
							// is measured against the old baseline when it resumes.
							downThreads[i].setLastDownSize(lastDownSize);
						}
					}
				}

			}
		}
	}

	/**
	 * 记录当前速度，并计算已记录速度的平均值
	 */
	public int averageSpeed(int durationTime, int currentSpeed) {
		// Samples are stored under the key durationTime % 5, so at most five are kept and a new
		// one overwrites the slot from five ticks earlier. For example, times 2 and 7 share key
		// "2".
		long key = 0;
		try {
			int t = durationTime % 5 ;
			speedRecords.put(t + "", currentSpeed);
			int i = speedRecords.size();
			int j = 0;
			int sum = 0;
				// Reads the keys from size % 5 down to 1 % 5, counting missing keys as 0. Once all
				// five slots are filled, this covers keys 0 to 4. The j < 10 limit is never
				// reached, because size is at most 5.
				while (i > 0 && j < 10) {
					key = i % 5 ;
					Integer sp = speedRecords.get(key + "");
					if (sp == null) {
						log("************  ahahaahahahahahahah  ****i=" + i +  "** times = " + durationTime + "**********" + key);
						sp = 0;
					}
					
					sum = sum + sp;
					--i;
					++j;
				}
				
				// Guards against division by zero. Any exception makes the method return 0
				// instead.
				if (j == 0) {
					j = 1;
				}
			return sum / j;
		} catch (Exception e) {
			log("出错的key = " + key);
			logError(e);
		}
		
		return 0;
	}
	

	/**
	 * 获取当前最快主机地址
	 * 
	 * @return
	 */
	public String getFastestSource() {
		return fastestSource;
	}

}
