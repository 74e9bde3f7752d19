package unnamed;

/**
 * Built once when Chaser loads.
 */
final class Preloader {
}
