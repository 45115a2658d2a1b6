// Stand-in for core.AutoPromoDisplayer of the maker's ad / promo framework (not served by any
// registry): the app object that may display self-promotion. core.AppConfig implements it.
package core;

public interface AutoPromoDisplayer {
}
