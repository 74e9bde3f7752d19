package unnamed;

/**
 * Base of the screens that build themselves once when their class loads.
 */
public class Screen {
}
