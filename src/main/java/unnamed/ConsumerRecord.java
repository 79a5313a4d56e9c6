package unnamed;

/**
 * Record holding add_time and info strings.
 */
public class ConsumerRecord {
    public String add_time;
    public String info;
}
