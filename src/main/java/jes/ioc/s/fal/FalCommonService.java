package jes.ioc.s.fal;

import org.springframework.stereotype.Service;

/**
 * 保留公共方法
 */
@Service
public class FalCommonService {
	
}
