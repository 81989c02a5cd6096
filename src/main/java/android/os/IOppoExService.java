package android.os;

/**
 * The maker's extra system service ("OPPOExService") that OppoExManager wraps.
 */
public interface IOppoExService {
}
