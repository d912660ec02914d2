package gov.va.wss.framework.cache.config;

import static org.junit.Assert.assertEquals;
import gov.va.wss.framework.cache.example.CacheExample.ExampleConfiguration;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The multicastGroupPort default; surefire runs this class in a JVM of its own.
 */
public class WssCacheConfigurationTest {

	@Test
	public void defaultProfileSetsMulticastGroupPort() {
		System.clearProperty("multicastGroupPort");
		new AnnotationConfigApplicationContext(ExampleConfiguration.class).close();
		assertEquals("4445", System.getProperty("multicastGroupPort"));
	}

}
