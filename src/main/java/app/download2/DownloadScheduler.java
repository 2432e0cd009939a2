/*
 * Runs a background thread that keeps two concurrent queues of DownloadProgress items, one to
 * start and one to cancel, and a fixed array of Downloader slots. addTask sorts items into the
 * queues by state and wakes the thread. Each pass of run first drops duplicates, then handles
 * cancellations, then hands waiting items to free workers. Between passes it sleeps one second
 * while work remains, or waits on its own monitor when both queues are empty. Workers are created
 * lazily in a slot on first use and get whatever listener was set before that moment. Setting
 * running to false ends the loop, which then calls stopAll.
 */
package app.download2;

import com.pelvodex.down.service.DownService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import listener.DownloadListener2;
import model.DownloadProgress;
import model.DownloadTask;
import app.util.Logger;

public class DownloadScheduler extends Thread {

	/**
	 * 等待下载的队列
	 */
	public ConcurrentLinkedQueue<DownloadProgress> waitingQueue = null;
	
	/**
	 * 需要取消的任务队列
	 */
	public ConcurrentLinkedQueue<DownloadProgress> delayedQueue = null;

	/**
	 * 下载器
	 */
	public Downloader[] workers = null;
	
	/**
	 * 下载者数量
	 */
	public int workerCount = 3;
	
	/**
	 * 运行标志
	 */
	public boolean running = false;
	
	/**
	 * Copied into each Downloader only when its slot is created, so setListener must be called
	 * before tasks are dispatched to reach every worker.
	 */
	public DownloadListener2 listener = null;
	
	public DownService service;

	/**
	 * The worker array is sized from workerCount at construction, so changing workerCount
	 * afterwards does not resize it.
	 */
	public DownloadScheduler(DownService service) {
		waitingQueue = new ConcurrentLinkedQueue<DownloadProgress>();
		delayedQueue = new ConcurrentLinkedQueue<DownloadProgress>();
		workers = new Downloader[workerCount];
		this.service = service;

	}
	
	private void log(String msg) {
		Logger.log(msg);
	}

	// 移除队列中重复的元素
	private void removeDuplicates(ConcurrentLinkedQueue<?> queue) {
        // The first occurrence by equals/hashCode is kept and later ones are removed through the
        // iterator, which ConcurrentLinkedQueue allows during iteration.
        Set<Object> set = new HashSet<>(); 

        Iterator<?> iterator = queue.iterator(); 

        while (iterator.hasNext()) { 
            Object element = iterator.next(); 
            if (!set.add(element)) { 
                iterator.remove(); 
            } 
        } 
    } 

	
	/**
	 * Drains every cancellation request. Each request is removed from the waiting queue if
	 * present, and a worker currently running the same task is told to pause.
	 */
	private void cancelTasks() {
		// 如果 用户删除任务
		if (delayedQueue == null || delayedQueue.isEmpty()) {
			return;
		}
		
		while (delayedQueue.peek() != null) {
			// 检查是否取消的任务在等待中的中
			DownloadProgress bean = delayedQueue.poll();
			if (waitingQueue != null && !waitingQueue.isEmpty()) {
				if (waitingQueue.contains(bean)) {
					waitingQueue.remove(bean);
					Logger.log(bean.getTask().getId() + " 还在下载等待队列中，  已经被取消");
				}
			}
			
			// The lookup runs even after removal from the waiting queue, because the same task can
			// be both queued again and already running in a worker.
			int index = findWorkerIndex(bean.getTask());
			// 检查该任务是否在下载器中在下载中....是的话就通知下载器取消该任务
			if (index != -1) {
				workers[index].pause();
				Logger.log(bean.getTask().getId() + " 在 " + index + " 中， 已通知该下载器取消该任务");
				continue;
			} else if (index == -1 && (waitingQueue == null || waitingQueue.isEmpty())) {
				Logger.log(bean.getTask().getId() + " 在下载器 和 下载队列中，均未发现该任务，直接取消");
				continue;
			}
		}
		
	}
	
	/**
	 * Hands out the head of the waiting queue one item at a time. A task already running is simply
	 * dropped from the queue, an empty slot gets a new Downloader, busy slots are skipped, and an
	 * idle existing worker is reused.
	 */
	private void dispatchTasks() {
		// 分配下载任务
		if (waitingQueue == null || waitingQueue.isEmpty()) {
			return;
		}
		while (waitingQueue.peek() != null) {
			// 找出空闲的下载器分配下载任务，下载器不存在时创建
			for (int i = 0; i < workerCount; i++) {
				
				// Peeked, not polled, so the item stays queued until a slot is actually chosen for
				// it.
				final DownloadProgress bean = waitingQueue.peek();
				// Recomputed for each slot, but the head item is unchanged, so the result is the
				// same on every pass of the inner loop.
				int s = findWorkerIndex(bean.getTask());
				if (s != -1) {
					// 已经在下载中,
					waitingQueue.poll();
					Logger.log(bean.getTask().getId() + " 任务,已经在  " + s + " 号下载器中下载，改任务无需分配新下载器，只退出下载任务队列");
					break;
				} else if (workers[i] == null) {
					workers[i] = new Downloader(i, service);
					workers[i].setListener(listener);
					DownloadProgress task = waitingQueue.poll();
					workers[i].startTask(task);
					Logger.log("创建 " + i + " 下载器，下载 " + task.getTask().getId() + " 任务");
					break;
					
				} else if (workers[i].isInitialized()) {
					continue;
				} else {
					DownloadProgress task = waitingQueue.poll();
					workers[i].startTask(task);
					Logger.log(i + " 下载器 空闲中，分配去下载 " + task.getTask().getId() + " 任务");
					break;
				}
			}
		}
		
	}

	
	private void dedupeQueues() {
		// 去除两个队列中重复的任务
		if (waitingQueue != null && !waitingQueue.isEmpty()) {
			removeDuplicates(waitingQueue);
		}
		
		if (delayedQueue != null && !delayedQueue.isEmpty()) {
			removeDuplicates(delayedQueue);
		}
		
	}
	
	/**
	 * 向下载管理器添加一个任务信息
	 * 
	 * @param task
	 */
	public void addTask(DownloadProgress task) {
		// States 1 and 3 mean start, and state 2 means cancel. Any other state is put in neither
		// queue, but the thread is still woken.
		int state = task.getState();

		// 状态为1或3的任务放入等待下载队列，由调度线程主动分配
		if (state == 1 || state == 3) {
			// The notify below runs under the same monitor that run waits on, so the sleeping
			// scheduler picks this item up.
			waitingQueue.offer(task);

		} else if (state == 2) {
			// 需要取消的任务放入取消队列
			delayedQueue.offer(task);
			log(task.getTask().getId() + " 任务，已经添加到队列");
			
		}

		// 唤醒线程
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * 终止所有任务
	 */
	public void stopAll() {
		// Queued items are marked with state 2 and discarded without reaching a worker. Only
		// workers that report isInitialized are paused.
		if (waitingQueue != null) {
			while (waitingQueue.peek() != null) {
				DownloadProgress bean = waitingQueue.poll();
				bean.setState(2);
			}
		}

		synchronized (this) {
			this.notify();
		}

		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != null && workers[i].isInitialized()) {
				workers[i].pause();
			}
		}
	}

	/**
	 * Returns the first slot whose initialized worker holds a task equal to the given one, or -1.
	 * A null task never matches.
	 */
	public int findWorkerIndex(DownloadTask task) {
		for (int i = 0; i < workerCount; i++) {
			if (workers[i] == null) {
				continue;
			} else {
				Downloader worker = workers[i];
				DownloadTask taskBean = worker.getCurrentTaskBean();
				// The worker's current task is compared only while isInitialized is true, so idle
				// workers never count as running it.
				if (worker.isInitialized()) {
					if (task != null && taskBean.equals(task)) {
						return i;
					}
				}
			}

		}
		return -1;
	}

	/**
	 * 设置下载监听器，创建下载器时传递到下载器中
	 * 
	 * @param listener
	 */
	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The loop keeps going until another thread sets running to false.
		running = true;

		while (running) {
			try {
				dedupeQueues();
				cancelTasks();
				dispatchTasks();
				
				if (delayedQueue != null && delayedQueue.isEmpty() && waitingQueue != null && waitingQueue.isEmpty()) {
					// 两个队列都为空时阻塞线程，等待新任务唤醒; checked again under the lock that addTask
					// notifies under, so a task added since the check above is not slept past
					synchronized (this) {
						if (delayedQueue.isEmpty() && waitingQueue.isEmpty())
							this.wait();
					}
				} else {
					// While either queue still holds items, the thread polls once a second instead
					// of waiting for a notify.
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				// Any exception in one pass is logged, and the loop continues with the next pass.
				Logger.logError(e);
			}
		}

		// 终止所有下载任务
		stopAll();
	}
}
