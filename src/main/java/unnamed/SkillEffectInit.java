package unnamed;

/**
 * Built once when SkillEffect loads.
 */
final class SkillEffectInit {
}
