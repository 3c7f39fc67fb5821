package plus.easydo.starter.redis.configure;

import cn.hutool.core.lang.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.annotation.Resource;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.BaseMasterSlaveServersConfig;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.ReadMode;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.redisson.config.SslProvider;
import org.redisson.config.SubscriptionMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;

import plus.easydo.starter.redis.conditional.ClusterConditional;
import plus.easydo.starter.redis.conditional.SentinelConditional;
import plus.easydo.starter.redis.conditional.StandaloneConditional;
import plus.easydo.starter.redis.properties.RedissonProperties;

/**
 * CustomizeRedissonAutoConfig
 * @Description Redisson 的各种配置
 */
@EnableConfigurationProperties(RedissonProperties.class)
public class CustomizeRedissonAutoConfig {

	/**
	 * These mode names are matched against property strings with equals, so matching is
	 * case-sensitive: a value such as "slave" matches none of them.
	 */
	private static final String MASTER = "MASTER";
	private static final String SLAVE = "SLAVE";
	private static final String MASTER_SLAVE = "MASTER_SLAVE";
	/**
	 * Any SSL provider value other than exactly "OPENSSL", including null or empty, selects the
	 * JDK provider in all three bean methods.
	 */
	private static final String OPENSSL = "OPENSSL";

	Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Prepended to host and port in standalone mode, and to any cluster or sentinel node address
	 * that does not already start with it.
	 */
	private static final String HOST_PREFIX="redis://";

	/**
	 * Injected by field and read afresh on every call; all Redisson-specific settings sit under
	 * getRedisson(), while host and port sit at the top level.
	 */
	@Resource
	RedissonProperties properties;

	@Bean
	@Conditional(StandaloneConditional.class)
	public RedissonClient redissonClientStandalone() throws URISyntaxException {
		logger.info("CustomizeRedissonAutoConfig ==> Enable stand-alone mode");
		Config config = new Config();
		SingleServerConfig singleServerConfig = config
				.useSingleServer()
				.setDatabase(properties.getRedisson().getDatabase())
				.setAddress(HOST_PREFIX + properties.getHost() + ":" + properties.getPort())
				.setConnectionPoolSize(properties.getRedisson().getConnectionPoolSize())
				.setConnectionMinimumIdleSize(properties.getRedisson().getConnectionMinimumIdleSize())
				.setDnsMonitoringInterval(properties.getRedisson().getDnsMonitoringInterval())
				.setSubscriptionConnectionPoolSize(properties.getRedisson().getSubscriptionConnectionPoolSize())
				.setSubscriptionConnectionMinimumIdleSize(properties.getRedisson().getSubscriptionConnectionMinimumIdleSize())
				.setTimeout(properties.getRedisson().getTimeout())
				.setClientName(properties.getRedisson().getClientName())
				.setKeepAlive(properties.getRedisson().isKeepAlive())
				.setTcpNoDelay(properties.getRedisson().isTcpNoDelay())
				.setRetryAttempts(properties.getRedisson().getRetryAttempts())
				.setRetryInterval(properties.getRedisson().getRetryInterval())
				.setConnectTimeout(properties.getRedisson().getConnectTimeout())
				.setSslKeystore(new URI(properties.getRedisson().getSslKeystore()))
				.setSslTruststore(new URI(properties.getRedisson().getSslTruststore()))
				.setSslKeystorePassword(properties.getRedisson().getSslKeystorePassword())
				.setSslTruststorePassword(properties.getRedisson().getSslTruststorePassword())
				.setIdleConnectionTimeout(properties.getRedisson().getIdleConnectionTimeout())
				.setPingConnectionInterval(properties.getRedisson().getPingConnectionInterval())
				.setSubscriptionsPerConnection(properties.getRedisson().getSubscriptionsPerConnection())
				.setSslEnableEndpointIdentification(properties.getRedisson().isSslEnableEndpointIdentification())
				.setSslProvider(OPENSSL.equals(properties.getRedisson().getSslProvider()) ? SslProvider.OPENSSL : SslProvider.JDK)
		;
		// The password is applied only when it is non-empty, so a blank value leaves the config's
		// existing password setting as it is rather than setting an empty one.
		if (Validator.isNotEmpty(properties.getRedisson().getPassword())) {
			singleServerConfig.setPassword(properties.getRedisson().getPassword());
		}
		// The client is built from the whole Config, so every setting must already be on
		// singleServerConfig at this point.
		return Redisson.create(config);
	}


	@Bean
	@Conditional(ClusterConditional.class)
	public RedissonClient redissonClientCluster() throws URISyntaxException {
		logger.info("CustomizeRedissonAutoConfig ==> Enable cluster mode");
		Config config = new Config();
		// Cluster mode takes no database number, unlike the other two modes, and gets its node
		// list from getNodes instead of host and port.
		ClusterServersConfig clusterServersConfig = config
				.useClusterServers()
				.addNodeAddress(getNodes())
				.setScanInterval(properties.getRedisson().getScanInterval())
				.setTimeout(properties.getRedisson().getTimeout())
				.setClientName(properties.getRedisson().getClientName())
				.setKeepAlive(properties.getRedisson().isKeepAlive())
				.setTcpNoDelay(properties.getRedisson().isTcpNoDelay())
				.setRetryAttempts(properties.getRedisson().getRetryAttempts())
				.setRetryInterval(properties.getRedisson().getRetryInterval())
				.setConnectTimeout(properties.getRedisson().getConnectTimeout())
				.setSslKeystore(new URI(properties.getRedisson().getSslKeystore()))
				.setSslTruststore(new URI(properties.getRedisson().getSslTruststore()))
				.setSslKeystorePassword(properties.getRedisson().getSslKeystorePassword())
				.setSslTruststorePassword(properties.getRedisson().getSslTruststorePassword())
				.setIdleConnectionTimeout(properties.getRedisson().getIdleConnectionTimeout())
				.setPingConnectionInterval(properties.getRedisson().getPingConnectionInterval())
				.setSubscriptionsPerConnection(properties.getRedisson().getSubscriptionsPerConnection())
				.setSslEnableEndpointIdentification(properties.getRedisson().isSslEnableEndpointIdentification())
				.setSslProvider(OPENSSL.equals(properties.getRedisson().getSslProvider()) ? SslProvider.OPENSSL : SslProvider.JDK);

		// These helpers mutate the same object that config holds, so they must run before
		// Redisson.create for their settings to take effect.
		setBaseMasterSlaveServersConfig(clusterServersConfig);
		setReadMode(clusterServersConfig);
		setPassword(clusterServersConfig);

		return Redisson.create(config);
	}


	@Bean
	@Conditional(SentinelConditional.class)
	public RedissonClient redissonClientSentinel() throws URISyntaxException {
		logger.info("CustomizeRedissonAutoConfig ==> Enable Sentinel mode");
		Config config = new Config();
		// Sentinel mode adds the sentinel addresses from getNodes, plus the master name and
		// database that cluster mode does not set.
		SentinelServersConfig sentinelServersConfig =
				config.useSentinelServers()
						.addSentinelAddress(getNodes())
						.setDatabase(properties.getRedisson().getDatabase())
						.setMasterName(properties.getRedisson().getMasterName())
						.setScanInterval(properties.getRedisson().getScanInterval())
						.setTimeout(properties.getRedisson().getTimeout())
						.setClientName(properties.getRedisson().getClientName())
						.setKeepAlive(properties.getRedisson().isKeepAlive())
						.setTcpNoDelay(properties.getRedisson().isTcpNoDelay())
						.setRetryAttempts(properties.getRedisson().getRetryAttempts())
						.setRetryInterval(properties.getRedisson().getRetryInterval())
						.setConnectTimeout(properties.getRedisson().getConnectTimeout())
						.setSslKeystore(new URI(properties.getRedisson().getSslKeystore()))
						.setSslTruststore(new URI(properties.getRedisson().getSslTruststore()))
						.setSslKeystorePassword(properties.getRedisson().getSslKeystorePassword())
						.setSslTruststorePassword(properties.getRedisson().getSslTruststorePassword())
						.setIdleConnectionTimeout(properties.getRedisson().getIdleConnectionTimeout())
						.setPingConnectionInterval(properties.getRedisson().getPingConnectionInterval())
						.setSubscriptionsPerConnection(properties.getRedisson().getSubscriptionsPerConnection())
						.setSslEnableEndpointIdentification(properties.getRedisson().isSslEnableEndpointIdentification())
						.setSslProvider(OPENSSL.equals(properties.getRedisson().getSslProvider()) ? SslProvider.OPENSSL : SslProvider.JDK);

		// The same three helpers as in cluster mode, applied to the sentinel config before the
		// client is created.
		setBaseMasterSlaveServersConfig(sentinelServersConfig);
		setReadMode(sentinelServersConfig);
		setPassword(sentinelServersConfig);
		return Redisson.create(config);
	}


	/**
	 * The self-referencing generic bound lets one helper accept both ClusterServersConfig and
	 * SentinelServersConfig. Subscription mode is SLAVE only for the exact string "SLAVE"; any
	 * other value, including null, gives MASTER.
	 */
	private <T extends BaseMasterSlaveServersConfig<T>> void setBaseMasterSlaveServersConfig(BaseMasterSlaveServersConfig<T> baseMasterSlaveServersConfig) {
		baseMasterSlaveServersConfig
				.setMasterConnectionPoolSize(properties.getRedisson().getMasterConnectionPoolSize())
				.setSlaveConnectionPoolSize(properties.getRedisson().getSlaveConnectionPoolSize())
				.setSubscriptionConnectionPoolSize(properties.getRedisson().getSubscriptionConnectionPoolSize())
				.setMasterConnectionMinimumIdleSize(properties.getRedisson().getMasterConnectionMinimumIdleSize())
				.setSlaveConnectionMinimumIdleSize(properties.getRedisson().getSlaveConnectionMinimumIdleSize())
				.setSubscriptionConnectionMinimumIdleSize(properties.getRedisson().getSubscriptionConnectionMinimumIdleSize())
				.setSubscriptionMode(SLAVE.equals(properties.getRedisson().getSubscriptionMode()) ? SubscriptionMode.SLAVE : SubscriptionMode.MASTER)
				.setDnsMonitoringInterval(properties.getRedisson().getDnsMonitoringInterval())
				.setFailedSlaveCheckInterval(properties.getRedisson().getFailedSlaveCheckInterval())
				.setFailedSlaveReconnectionInterval(properties.getRedisson().getFailedSlaveReconnectionInterval());
	}

	/**
	 * An empty read mode, or a value matching none of the three constants, leaves the config's
	 * current read mode in place; no error is raised.
	 */
	private <T extends BaseMasterSlaveServersConfig<T>> void setReadMode(BaseMasterSlaveServersConfig<T> baseMasterSlaveServersConfig) {
		String readMode = properties.getRedisson().getReadMode();
		if (Validator.isNotEmpty(readMode)) {
			if (SLAVE.equals(readMode)) {
				baseMasterSlaveServersConfig.setReadMode(ReadMode.SLAVE);
			} else if (MASTER.equals(readMode)) {
				baseMasterSlaveServersConfig.setReadMode(ReadMode.MASTER);
			} else if (MASTER_SLAVE.equals(readMode)) {
				baseMasterSlaveServersConfig.setReadMode(ReadMode.MASTER_SLAVE);
			}
		}
	}

	/**
	 * The same non-empty password rule as the standalone method, shared by cluster and sentinel
	 * modes.
	 */
	private <T extends BaseMasterSlaveServersConfig<T>> void setPassword(BaseMasterSlaveServersConfig<T> baseMasterSlaveServersConfig) {
		if (Validator.isNotEmpty(properties.getRedisson().getPassword())) {
			baseMasterSlaveServersConfig.setPassword(properties.getRedisson().getPassword());
		}
	}

	/**
	 * 获取redisson节点地址，并统一加前缀
	 * @return 带前缀的节点地址
	 */
	private String[] getNodes(){
		// The list is read fresh from properties on each call, and each bean method that uses it
		// calls it once.
		List<String> nodes = properties.getRedisson().getNodes();
		return nodes.stream().map(node-> node.startsWith(HOST_PREFIX) ? node: HOST_PREFIX+node).toArray(String[]::new);
	}

}
