/*
 * Spring service bean whose only member is a static log4j logger.
 */
package jes.ioc.s.fal;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * MTS报送接口业务service层
 */
@Service
public class FTPMTSService {
	private static final Logger logger = Logger.getLogger(FTPMTSService.class);

}
