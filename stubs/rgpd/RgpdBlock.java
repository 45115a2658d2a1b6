// Stand-in for rgpd.RgpdBlock of the maker's consent framework (not served by any registry): the
// consent (RGPD / GDPR) block of an app. This stand-in asks no consent, so the block holds
// nothing.
package rgpd;

public class RgpdBlock {
}
