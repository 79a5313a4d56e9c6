/*
 * Plain holder of an id and a domain_name string.
 */
package unnamed;

/**
 * 接口的备用域名
 */
public class DomainInfo {
    public String id;
    public String domain_name;
}
