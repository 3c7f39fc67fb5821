/*
 * Holds the settings that Spring Boot binds from spring.redis. Host and port sit at the top level
 * for a standalone server, and everything else sits in the nested Redisson object under
 * spring.redis.redisson. The binder calls the setters for each property it finds and leaves the
 * field initialisers in place for any property that is absent, so the initial values are the
 * effective defaults. Kebab-case keys such as read-mode or master-name reach the camel-case
 * setters through Spring Boot's relaxed binding. The field comments note which mode each setting
 * is meant for.
 */
package plus.easydo.starter.redis.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis and Redisson settings under spring.redis; each default is the one Redisson's own config starts with
 *
 */
@ConfigurationProperties(prefix = "spring.redis")
public class RedissonProperties {

    /**
     * Redis host, used in standalone mode
     */
    private String host = "localhost";

    /**
     * Redis port, used in standalone mode
     */
    private int port = 6379;

    /**
     * Redisson settings
     */
    private Redisson redisson = new Redisson();

    /**
     * Defaults to localhost, so a standalone client with no spring.redis.host set points at the
     * local server, as StandaloneClientTest and the example expect.
     */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Bound from spring.redis.port. The tests set it to 6379, which equals the default, so they
     * would bind the same value without it.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the nested object itself, not a copy, so changes made through it are seen by every
     * later reader.
     */
    public Redisson getRedisson() {
        return redisson;
    }

    /**
     * Replaces the whole nested object along with every default it held. Passing null leaves
     * getRedisson returning null.
     */
    public void setRedisson(Redisson redisson) {
        this.redisson = redisson;
    }

    /**
     * spring.redis.redisson.*
     */
    public static class Redisson {

        /**
         * Database index, used in standalone and sentinel mode
         */
        private int database = 0;

        /**
         * Standalone connection pool size
         */
        private int connectionPoolSize = 64;

        /**
         * Standalone minimum idle connections
         */
        private int connectionMinimumIdleSize = 32;

        /**
         * DNS monitoring interval in milliseconds
         */
        private long dnsMonitoringInterval = 5000;

        /**
         * Subscription connection pool size
         */
        private int subscriptionConnectionPoolSize = 50;

        /**
         * Minimum idle subscription connections
         */
        private int subscriptionConnectionMinimumIdleSize = 1;

        /**
         * Command response timeout in milliseconds
         */
        private int timeout = 3000;

        /**
         * Client name sent to Redis
         */
        private String clientName;

        /**
         * TCP keep-alive
         */
        private boolean keepAlive = false;

        /**
         * TCP no-delay
         */
        private boolean tcpNoDelay = false;

        /**
         * Command retry attempts
         */
        private int retryAttempts = 3;

        /**
         * Interval between command retries in milliseconds
         */
        private int retryInterval = 1500;

        /**
         * Connect timeout in milliseconds
         */
        private int connectTimeout = 10000;

        /**
         * SSL keystore URI; empty for none
         */
        private String sslKeystore = "";

        /**
         * SSL truststore URI; empty for none
         */
        private String sslTruststore = "";

        /**
         * SSL keystore password
         */
        private String sslKeystorePassword;

        /**
         * SSL truststore password
         */
        private String sslTruststorePassword;

        /**
         * Idle connection timeout in milliseconds
         */
        private int idleConnectionTimeout = 10000;

        /**
         * Ping interval in milliseconds; 0 turns it off
         */
        private int pingConnectionInterval = 0;

        /**
         * Subscriptions per connection
         */
        private int subscriptionsPerConnection = 5;

        /**
         * SSL endpoint identification
         */
        private boolean sslEnableEndpointIdentification = true;

        /**
         * SSL provider: JDK or OPENSSL
         */
        private String sslProvider = "JDK";

        /**
         * Redis password; applied only when not empty
         */
        private String password;

        /**
         * Cluster or sentinel scan interval in milliseconds (the sentinel default; cluster's own is 5000)
         */
        private int scanInterval = 1000;

        /**
         * Master connection pool size
         */
        private int masterConnectionPoolSize = 64;

        /**
         * Slave connection pool size
         */
        private int slaveConnectionPoolSize = 64;

        /**
         * Minimum idle master connections
         */
        private int masterConnectionMinimumIdleSize = 32;

        /**
         * Minimum idle slave connections
         */
        private int slaveConnectionMinimumIdleSize = 32;

        /**
         * Subscription mode: SLAVE, otherwise MASTER
         */
        private String subscriptionMode = "MASTER";

        /**
         * Failed slave check interval in milliseconds
         */
        private int failedSlaveCheckInterval = 180000;

        /**
         * Failed slave reconnection interval in milliseconds
         */
        private int failedSlaveReconnectionInterval = 3000;

        /**
         * Read mode: SLAVE, MASTER or MASTER_SLAVE
         */
        private String readMode = "SLAVE";

        /**
         * Cluster or sentinel node addresses, host:port with or without redis://
         */
        private List<String> nodes = new ArrayList<>();

        /**
         * Sentinel master name
         */
        private String masterName;

        /**
         * SentinelClientTest sets this to 1 and then finds its key in database 1 of the master,
         * which shows the index reaches the client.
         */
        public int getDatabase() {
            return database;
        }

        public void setDatabase(int database) {
            this.database = database;
        }

        /**
         * The standalone pool cap. The master and slave pool sizes further down carry the same
         * defaults of 64 and 32 for the other modes.
         */
        public int getConnectionPoolSize() {
            return connectionPoolSize;
        }

        public void setConnectionPoolSize(int connectionPoolSize) {
            this.connectionPoolSize = connectionPoolSize;
        }

        public int getConnectionMinimumIdleSize() {
            return connectionMinimumIdleSize;
        }

        public void setConnectionMinimumIdleSize(int connectionMinimumIdleSize) {
            this.connectionMinimumIdleSize = connectionMinimumIdleSize;
        }

        /**
         * This is the only interval held as a long. The others are int milliseconds, which caps
         * them at 2147483647 ms, about 24.8 days.
         */
        public long getDnsMonitoringInterval() {
            return dnsMonitoringInterval;
        }

        public void setDnsMonitoringInterval(long dnsMonitoringInterval) {
            this.dnsMonitoringInterval = dnsMonitoringInterval;
        }

        public int getSubscriptionConnectionPoolSize() {
            return subscriptionConnectionPoolSize;
        }

        public void setSubscriptionConnectionPoolSize(int subscriptionConnectionPoolSize) {
            this.subscriptionConnectionPoolSize = subscriptionConnectionPoolSize;
        }

        public int getSubscriptionConnectionMinimumIdleSize() {
            return subscriptionConnectionMinimumIdleSize;
        }

        public void setSubscriptionConnectionMinimumIdleSize(int subscriptionConnectionMinimumIdleSize) {
            this.subscriptionConnectionMinimumIdleSize = subscriptionConnectionMinimumIdleSize;
        }

        /**
         * Defaults to 3000 ms, that is three seconds for a command's reply.
         */
        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        /**
         * Has no default, so it stays null unless spring.redis.redisson.client-name is set.
         */
        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        /**
         * Keep-alive and no-delay both start false and stay off unless set.
         */
        public boolean isKeepAlive() {
            return keepAlive;
        }

        public void setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
        }

        public boolean isTcpNoDelay() {
            return tcpNoDelay;
        }

        public void setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
        }

        /**
         * With the defaults, the retry intervals add up to at most 3 × 1500 = 4500 ms.
         */
        public int getRetryAttempts() {
            return retryAttempts;
        }

        public void setRetryAttempts(int retryAttempts) {
            this.retryAttempts = retryAttempts;
        }

        public int getRetryInterval() {
            return retryInterval;
        }

        public void setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
        }

        /**
         * Defaults to 10000 ms, that is ten seconds to open a connection.
         */
        public int getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public String getSslKeystore() {
            return sslKeystore;
        }

        public void setSslKeystore(String sslKeystore) {
            this.sslKeystore = sslKeystore;
        }

        public String getSslTruststore() {
            return sslTruststore;
        }

        public void setSslTruststore(String sslTruststore) {
            this.sslTruststore = sslTruststore;
        }

        /**
         * Both SSL passwords have no default and stay null unless bound.
         */
        public String getSslKeystorePassword() {
            return sslKeystorePassword;
        }

        public void setSslKeystorePassword(String sslKeystorePassword) {
            this.sslKeystorePassword = sslKeystorePassword;
        }

        public String getSslTruststorePassword() {
            return sslTruststorePassword;
        }

        public void setSslTruststorePassword(String sslTruststorePassword) {
            this.sslTruststorePassword = sslTruststorePassword;
        }

        public int getIdleConnectionTimeout() {
            return idleConnectionTimeout;
        }

        public void setIdleConnectionTimeout(int idleConnectionTimeout) {
            this.idleConnectionTimeout = idleConnectionTimeout;
        }

        public int getPingConnectionInterval() {
            return pingConnectionInterval;
        }

        public void setPingConnectionInterval(int pingConnectionInterval) {
            this.pingConnectionInterval = pingConnectionInterval;
        }

        public int getSubscriptionsPerConnection() {
            return subscriptionsPerConnection;
        }

        public void setSubscriptionsPerConnection(int subscriptionsPerConnection) {
            this.subscriptionsPerConnection = subscriptionsPerConnection;
        }

        public boolean isSslEnableEndpointIdentification() {
            return sslEnableEndpointIdentification;
        }

        public void setSslEnableEndpointIdentification(boolean sslEnableEndpointIdentification) {
            this.sslEnableEndpointIdentification = sslEnableEndpointIdentification;
        }

        /**
         * Held as plain text, so binding accepts any value. Only the two names in the field
         * comment are listed.
         */
        public String getSslProvider() {
            return sslProvider;
        }

        public void setSslProvider(String sslProvider) {
            this.sslProvider = sslProvider;
        }

        /**
         * StandaloneClientTest binds spring.redis.redisson.password with an empty value, so this
         * returns an empty string there rather than null.
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getScanInterval() {
            return scanInterval;
        }

        public void setScanInterval(int scanInterval) {
            this.scanInterval = scanInterval;
        }

        /**
         * Pool sizes for the master and slave nodes, used in sentinel and cluster mode in place of
         * the standalone pair.
         */
        public int getMasterConnectionPoolSize() {
            return masterConnectionPoolSize;
        }

        public void setMasterConnectionPoolSize(int masterConnectionPoolSize) {
            this.masterConnectionPoolSize = masterConnectionPoolSize;
        }

        public int getSlaveConnectionPoolSize() {
            return slaveConnectionPoolSize;
        }

        public void setSlaveConnectionPoolSize(int slaveConnectionPoolSize) {
            this.slaveConnectionPoolSize = slaveConnectionPoolSize;
        }

        public int getMasterConnectionMinimumIdleSize() {
            return masterConnectionMinimumIdleSize;
        }

        public void setMasterConnectionMinimumIdleSize(int masterConnectionMinimumIdleSize) {
            this.masterConnectionMinimumIdleSize = masterConnectionMinimumIdleSize;
        }

        public int getSlaveConnectionMinimumIdleSize() {
            return slaveConnectionMinimumIdleSize;
        }

        public void setSlaveConnectionMinimumIdleSize(int slaveConnectionMinimumIdleSize) {
            this.slaveConnectionMinimumIdleSize = slaveConnectionMinimumIdleSize;
        }

        /**
         * Matched case-sensitively. ClusterClientTest expects "slave" in lower case to leave
         * MASTER in force and "SLAVE" to switch to it.
         */
        public String getSubscriptionMode() {
            return subscriptionMode;
        }

        public void setSubscriptionMode(String subscriptionMode) {
            this.subscriptionMode = subscriptionMode;
        }

        /**
         * Defaults to 180000 ms, that is three minutes.
         */
        public int getFailedSlaveCheckInterval() {
            return failedSlaveCheckInterval;
        }

        public void setFailedSlaveCheckInterval(int failedSlaveCheckInterval) {
            this.failedSlaveCheckInterval = failedSlaveCheckInterval;
        }

        public int getFailedSlaveReconnectionInterval() {
            return failedSlaveReconnectionInterval;
        }

        public void setFailedSlaveReconnectionInterval(int failedSlaveReconnectionInterval) {
            this.failedSlaveReconnectionInterval = failedSlaveReconnectionInterval;
        }

        /**
         * Matched case-sensitively. ClusterClientTest expects MASTER and MASTER_SLAVE to take
         * effect, while "master" in lower case gives SLAVE, the same as the default.
         */
        public String getReadMode() {
            return readMode;
        }

        public void setReadMode(String readMode) {
            this.readMode = readMode;
        }

        public List<String> getNodes() {
            return nodes;
        }

        /**
         * Stores the list as given, null included, in place of the empty default list.
         */
        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

        /**
         * Has no default. SentinelClientTest sets it to mymaster, the name under which its
         * sentinels watch the master.
         */
        public String getMasterName() {
            return masterName;
        }

        public void setMasterName(String masterName) {
            this.masterName = masterName;
        }
    }
}
