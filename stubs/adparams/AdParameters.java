// Stand-in for an internal type of the Google Mobile Ads SDK, which no registry here serves:
// ad parameters, used only as a parameter type.
package adparams;

public final class AdParameters {
}
