/*
 * Starts a background poller per system id, unless one is already recorded for it, to pull
 * receipts through FeedbackProcessService. The poller waits ten minutes, then calls mtsReceiveFile
 * every five minutes until it reports done or nothing to receive, or the bean is destroyed. The
 * synchronized ssIds set marks pollers in flight, and the volatile destroyed flag set at shutdown
 * ends them at their next check.
 */
package jes.ioc.s.fal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeedBackTaskTemplateService {
	private static final Logger logger = Logger.getLogger(FeedBackTaskTemplateService.class);

	@Autowired
	private FeedbackProcessService feedbackProcessService;
	private volatile boolean destroyed = false;
	/**
	 * Clears the running set and raises the flag. Pollers see the flag only after their current
	 * sleep, since nothing interrupts them.
	 */
	@PreDestroy
	protected void destroy() {
		logger.warn("FeedBackTaskTemplateService-停止了Spring，但没有停止进程");
		ssIds.clear();
		destroyed = true;
	}

	
	private Set<String> ssIds = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * synchronized makes the contains check and the add atomic, so two calls for one ssId start
	 * only one thread.
	 */
	public synchronized void receiveFeedback(final String ssId){
		if(ssIds.contains(ssId)){
			return;
		}
		ssIds.add(ssId);
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Initial 600000 ms (10 minute) delay. If it is interrupted, the error is
					// logged and polling still begins.
					Thread.sleep(600000);
					if(destroyed){
						ssIds.remove(ssId);
						return;
					}
				} catch (InterruptedException e1) {
					logger.error("自动回执解析失败", e1);
					e1.printStackTrace();
				}
				while(true){
					try{
						logger.info("自动接收回执开始执行……");

						// Result 1 ends polling as finished and 0 means nothing awaits a receipt;
						// any other value retries after 300000 ms (5 minutes). Each exit removes
						// ssId so a later call can start a new poller.
						int result = feedbackProcessService.mtsReceiveFile("", ssId, "2");
						if(result==1 || destroyed){
							logger.info("自动接收回执结束！");
							ssIds.remove(ssId);
							break;
						}else if(result==0){
							logger.info("没有需要回执的报文，自动回执解析退出！");
							ssIds.remove(ssId);
							break;
						}
						Thread.sleep(300000);
						if(destroyed){
							ssIds.remove(ssId);
							break;
						}
					}catch(Exception e){
						// An exception does not end the thread; it is retried after the same
						// 5-minute wait unless the bean was destroyed.
						logger.error("自动回执解析失败,5分钟后系统会进行重试.",e);
						try {
							Thread.sleep(300000);
						} catch (InterruptedException e1) {
						}
						if(destroyed){
							ssIds.remove(ssId);
							break;
						}
						continue;
					}
				}
				
				
			}
		});
		t.start();
	}
}
