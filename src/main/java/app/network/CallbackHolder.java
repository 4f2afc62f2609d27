/*
 * Wraps one untyped delegate object and exposes many unrelated operations over it, each casting
 * the delegate to the type that operation needs. The constructor chosen decides which methods
 * work; any other method throws ClassCastException. The operations are: a main-thread handler or
 * other mode objects, a lazily built request queue behind a static singleton, latch and counter
 * callbacks, and copying a stream to a file with a pooled buffer. It also holds a Reed-Solomon
 * style decoding chain whose Euclidean step yields the polynomials the location and magnitude
 * steps take. The rest transforms and ranks boxes and routes log messages by level.
 */
package app.network;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.eb_2;
import com.google.android.gms.internal.firebase_auth_api.fa_2;
import com.google.android.gms.internal.firebase_auth_api.lc_2;
import com.google.android.gms.internal.firebase_auth_api.qc_2;
import com.google.android.gms.measurement.internal.j3_2;
import com.google.android.gms.measurement.internal.j4_2;
import com.google.android.gms.measurement.internal.l3_2;
import com.google.android.gms.measurement.internal.n7_2;
import com.google.android.gms.measurement.internal.r4_2;
import com.google.android.gms.measurement.internal.s5_2;
import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHolder implements l3.a_2, j5.m_2, eb_2, com.google.android.gms.internal.firebase_auth_api.r0_2, j5.c_2, n7_2, l6.a_2, b8.c_2, b8.b_2, io.grpc.internal.a1 {

    /**
     * Set by the first getInstance call and returned to every later caller.
     */
    public static CallbackHolder instance;
    /**
     * Holds the wrapped object. Each method casts it to its own expected type, so its type fixes
     * which methods can be used.
     */
    public Object delegate;
    /**
     * Static and overwritten by every Context constructor call; getRequestQueue reads it when it
     * builds the queue.
     */
    public static Context appContext;

    // The mode selects which object this holder wraps.
    public CallbackHolder(int mode) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        if (mode == 12) {
            // A count of one means a single call to onSuccess or e releases every thread waiting
            // on the latch.
            delegate = new CountDownLatch(1);
        } else if (mode == 15) {
            delegate = new r7.i_2(ib.a_2.o, 9);
        } else if (mode == 16) {
            delegate = pb.a_2.e;
        } else if (mode == 18) {
            delegate = new AtomicLong();
        } else if (mode == 19) {
            delegate = new LinkedHashSet<>();
        } else {
            // Any mode not listed above gets a handler bound to the main looper.
            Looper mainLooper = Looper.getMainLooper();
            Handler handler;
            // API 28 and later expose createAsync publicly. Older versions reach the hidden
            // three-argument constructor by reflection, passing true for the async flag.
            if (Build.VERSION.SDK_INT >= 28) {
                handler = Handler.createAsync(mainLooper);
            } else {
                try {
                    handler = (Handler) Handler.class
                            .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                            .newInstance(mainLooper, null, Boolean.TRUE);
                } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                    // If reflection cannot create the handler, a plain handler on the same looper
                    // is used instead.
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                    handler = new Handler(mainLooper);
                } catch (InvocationTargetException e) {
                    // Unwraps the constructor's own failure so callers see the original
                    // RuntimeException or Error. Only checked causes get wrapped.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
            delegate = handler;
        }
    }

    public CallbackHolder(Object value) {
        delegate = value;
    }

    public CallbackHolder(Field field) {
        delegate = field;
    }

    // Singleton

    public CallbackHolder(Context context) {
        // The static context must be set before getRequestQueue runs. Because delegate is still
        // null here, a new queue is built and stored.
        appContext = context;
        this.delegate = getRequestQueue();
    }

    /**
     * Synchronized so concurrent first calls create one instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized CallbackHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CallbackHolder(context);
        }
        return instance;
    }

    @Override
    public void a(Object binder, Object callback) {
        l5.b_2 client = (x5.i_2) binder;
        l6.h_2 completionSource = (l6.h_2) callback;
        x5.f_2 service = (x5.f_2) client.w();
        x5.j_2 resultCallback = new x5.j_2(completionSource);
        // Writes the interface token and then a binder wrapping the completion source, and sends
        // the parcel with code 1.
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(service.b);
        int ignored = x5.e.a;
        parcel.writeStrongBinder(resultCallback);
        service.e(1, parcel);
    }

    @Override
    public void b(Object callback) {
        // Passes only the response's a field on to the wrapped object.
        lc_2 response = (lc_2) callback;
        ((fa_2) delegate).b(response.a);
    }

    @Override
    public void c(Object callback) {
        d6.f_2 result = (d6.f_2) callback;
        Status status = result.a;
        // X0 is checked before W0, so when both hold the result counts as success. A status
        // failing both becomes a plain ApiException.
        if (status.X0()) {
            ((l6.h_2) delegate).a.w(new d6.e(result));
        } else if (status.W0()) {
            ((l6.h_2) delegate).a.v(new ResolvableApiException(status));
        } else {
            ((l6.h_2) delegate).a.v(new ApiException(status));
        }
    }

    @Override
    public void add(long j) {
        ((AtomicLong) delegate).getAndAdd(j);
    }

    @Override
    public Iterator h(androidx.appcompat.widget.k_2 splitter, CharSequence sequence) {
        // Each call returns a new iterator over the sequence, tied to this holder.
        return new qc_2(this, splitter, sequence);
    }

    /**
     * Synchronized and used with the mode 19 set. Removing a listener that is not present changes
     * nothing.
     */
    public synchronized void removeListener(dg.b0_2 listener) {
        ((Set) delegate).remove(listener);
    }

    @Override
    public void i(String str, String str2, Bundle bundle) {
        // TextUtils.isEmpty treats null and "" alike, so both reach the call that logs the bundle
        // under origin "auto" and name "_err".
        if (!TextUtils.isEmpty(str)) {
            Objects.requireNonNull((s5_2) delegate);
            r4_2.j();
            throw null;
        }
        ((s5_2) delegate).n("auto", "_err", bundle);
    }

    @Override
    public void d(String message) {
        ((fa_2) delegate).d(l8.j_2.a(message));
    }

    @Override
    public void e(Exception e) {
        ((CountDownLatch) delegate).countDown();
    }

    @Override
    public Object f(l6.g_2 task) {
        // Copies the delegate's current contents into a new list, so later changes to the
        // collection do not alter the value handed to l6.j_2.e.
        ArrayList list = new ArrayList<>();
        list.addAll((Collection) delegate);
        return l6.j_2.e(list);
    }

    @Override
    public void onSuccess(Object obj) {
        ((CountDownLatch) delegate).countDown();
    }

    // Stops any running dispatchers of a fresh queue, then starts new ones.
    public p2.g_2 getRequestQueue() {
        // Builds the queue only on the first call; later calls return the stored one.
        if (delegate == null) {
            Context applicationContext = appContext.getApplicationContext();
            // Network access and a disk cache are both created from the application context.
            q2.a_2 network = new q2.a_2(new q2.f_2());
            Context cacheContext = applicationContext.getApplicationContext();
            q2.m_2 cacheDirectory = new q2.m_2(cacheContext);
            p2.g_2 queue = new p2.g_2(new q2.c_2(cacheDirectory), network);
            com.android.volley.b_2 cacheDispatcher = queue.i;
            if (cacheDispatcher != null) {
                cacheDispatcher.e_3 = true;
                cacheDispatcher.interrupt();
            }
            for (com.android.volley.c_2 dispatcher : queue.h) {
                if (dispatcher != null) {
                    dispatcher.e_3 = true;
                    dispatcher.interrupt();
                }
            }
            (queue.i = new com.android.volley.b_2(queue.c, queue.d, queue.e, queue.g)).start();
            for (int index = 0; index < queue.h.length; index++) {
                com.android.volley.c_2 dispatcher = new com.android.volley.c_2(queue.d, queue.f, queue.e, queue.g);
                queue.h[index] = dispatcher;
                dispatcher.start();
            }
            delegate = queue;
        }
        return (p2.g_2) delegate;
    }

    @Override
    public boolean r(Object obj, File file, l3.d_2 options) {
        InputStream data = (InputStream) obj;
        // Takes a 65536-byte buffer from the pool. The finally block returns it whether or not the
        // copy succeeds.
        byte[] buffer = ((com.bumptech.glide.load.engine.bitmap_recycle.b_2) delegate).e(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Copies until read returns -1. success becomes true only after the end-of-stream
            // close completes, so an IOException leaves it false.
            while (true) {
                int read = data.read(buffer);
                if (read != -1) {
                    os.write(buffer, 0, read);
                } else {
                    os.close();
                    success = true;
                    break;
                }
            }
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            // Covers the case where the file was opened but an exception skipped the close. A
            // second close after success has no effect on FileOutputStream.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            ((com.bumptech.glide.load.engine.bitmap_recycle.b_2) delegate).d(buffer);
        }
        return success;
    }

    public y8.c_2 parseSettings(JSONObject json) throws JSONException {
        // A settings_version of exactly 3 selects the ja.b_2 parser and any other value selects
        // p3.c_2. A missing key makes getInt throw JSONException.
        return (json.getInt("settings_version") != 3 ? new p3.c_2() : new ja.b_2()).b((r7.d_2) delegate, json);
    }

    // Chien search: every field element at which the locator evaluates to zero marks an error.
    public int[] findErrorLocations(d1.d_2 errorLocator) throws ChecksumException {
        // Candidates i run from 1 to 928 and the loop stops early once numErrors roots are found.
        // For example, with numErrors 2 and roots at 5 and 40, the result is [c(5), c(40)].
        int numErrors = errorLocator.h();
        int[] result = new int[numErrors];
        int i = 1;
        int found = 0;
        while (true) {
            // Checked on every pass, so a null delegate fails before any evaluation.
            Objects.requireNonNull((pb.a_2) delegate);
            if (i >= 929 || found >= numErrors) {
                break;
            }
            if (errorLocator.d(i) == 0) {
                result[found] = ((pb.a_2) delegate).c(i);
                found++;
            }
            i++;
        }
        if (found != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    public d1.d_2[] runEuclideanAlgorithm(d1.d_2 first, d1.d_2 second, int errorCount) throws ChecksumException {
        d1.d_2 remainderLast;
        d1.d_2 remainder;
        // Orders the inputs so remainderLast is the one whose h() is not smaller. The outer loop
        // runs while remainder's h() is at least errorCount / 2, using integer division, so
        // errorCount 5 gives 2.
        if (first.h() < second.h()) {
            remainder = first;
            remainderLast = second;
        } else {
            remainderLast = first;
            remainder = second;
        }
        pb.a_2 field = (pb.a_2) delegate;
        d1.d_2 termLast = field.c;
        d1.d_2 term = field.d;
        while (remainder.h() >= errorCount / 2) {
            // A remainder for which j() holds cannot serve as a divisor, so decoding fails here.
            if (remainder.j()) {
                throw ChecksumException.getChecksumInstance();
            }
            d1.d_2 quotient = ((pb.a_2) delegate).c;
            int leadingCoefficient = remainder.g(remainder.h());
            int inverse = ((pb.a_2) delegate).c(leadingCoefficient);
            d1.d_2 product;
            // Repeatedly subtracts a scaled, shifted copy of remainder from remainderLast while
            // remainderLast's h() is not below remainder's. Each step adds a b(degreeDiff, scale)
            // term to quotient.
            for (; remainderLast.h() >= remainder.h() && !remainderLast.j(); remainderLast = remainderLast.p(product)) {
                int degreeDiff = remainderLast.h() - remainder.h();
                int scale = ((pb.a_2) delegate).d(remainderLast.g(remainderLast.h()), inverse);
                quotient = quotient.b(((pb.a_2) delegate).b(degreeDiff, scale));
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    product = ((pb.a_2) remainder.b).c;
                } else {
                    // The array is degreeDiff slots longer than remainder's coefficients and only
                    // the first length slots are filled, so the trailing slots stay zero. For
                    // example, length 3 and degreeDiff 2 give five slots with the last two zero.
                    int length = ((int[]) remainder.c).length;
                    int[] coefficients = new int[degreeDiff + length];
                    for (int j = 0; j < length; j++) {
                        coefficients[j] = ((pb.a_2) remainder.b).d(((int[]) remainder.c)[j], scale);
                    }
                    product = new d1.d_2((pb.a_2) remainder.b, coefficients);
                }
            }
            // The next term is built from quotient, term and termLast. Then both the remainder
            // pair and the term pair rotate one step.
            d1.d_2 nextTerm = quotient.l(term).p(termLast).m();
            d1.d_2 swap = remainderLast;
            remainderLast = remainder;
            remainder = swap;
            termLast = term;
            term = nextTerm;
        }
        // A zero value here has no inverse, so it is reported as a checksum failure. Otherwise
        // both results are scaled by its inverse.
        int termAtZero = term.g(0);
        if (termAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }
        int inverse = ((pb.a_2) delegate).c(termAtZero);
        return new d1.d_2[]{term.k(inverse), remainder.k(inverse)};
    }

    public int[] findErrorMagnitudes(d1.d_2 errorEvaluator, d1.d_2 errorLocator, int[] errorLocations) {
        int degree = errorLocator.h();
        int[] derivativeCoefficients = new int[degree];
        // Fills slots from the top down. With degree 3, i = 1 goes to slot 2, i = 2 to slot 1 and
        // i = 3 to slot 0, each holding d(i, g(i)).
        for (int i = 1; i <= degree; i++) {
            derivativeCoefficients[degree - i] = ((pb.a_2) delegate).d(i, errorLocator.g(i));
        }
        d1.d_2 formalDerivative = new d1.d_2((pb.a_2) delegate, derivativeCoefficients);
        int length = errorLocations.length;
        int[] result = new int[length];
        // Results keep the order of errorLocations. Each one is d(numerator, denominator), with
        // both parts evaluated at the inverse of that location.
        for (int i = 0; i < length; i++) {
            int inverse = ((pb.a_2) delegate).c(errorLocations[i]);
            int numerator = ((pb.a_2) delegate).e(0, errorEvaluator.d(inverse));
            int denominator = ((pb.a_2) delegate).c(formalDerivative.d(inverse));
            result[i] = ((pb.a_2) delegate).d(numerator, denominator);
        }
        return result;
    }

    // Mode 0 corrects all codewords; modes 1 and 2 correct only the even or odd ones.
    public void correctErrors(byte[] codewords, int start, int dataCount, int ecCount, int mode) throws ChecksumException {
        int total = dataCount + ecCount;
        int divisor;
        if (mode == 0) {
            divisor = 1;
        } else {
            divisor = 2;
        }
        // Interleaved modes take every other codeword. For example, total 10 in mode 2 gives five
        // words from odd i, so i = 3 lands in words[1].
        int[] words = new int[total / divisor];
        for (int i = 0; i < total; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                words[i / divisor] = codewords[i + start] & 0xff;
            }
        }
        try {
            ((r7.i_2) delegate).j(words, ecCount / divisor);
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }
        // Writes back only data positions, with the same parity filter; corrected error-correction
        // words are not copied back.
        for (int i = 0; i < dataCount; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewords[i + start] = (byte) words[i / divisor];
            }
        }
    }

    // Maps each corner of every box and grows the new bounds to enclose it.
    public CallbackHolder transformBoxes(mc.b_2 transformer) {
        ArrayList list = new ArrayList<>();
        for (mc.a_2 box : (List<mc.a_2>) delegate) {
            Objects.requireNonNull(box);
            // Starts as an inverted rectangle, with left and top at the maximum and right and
            // bottom at the minimum, so the first corner passed to box.d can define it.
            RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            PointF point = new PointF();
            point.set(box.a.left, box.a.top);
            PointF mapped = transformer.b(point);
            box.d(bounds, mapped);
            // Reuses the mapped point for the next corner. The corners go top-left, top-right,
            // bottom-right, bottom-left, and each new box keeps the original box's b.
            mapped.set(box.a.right, box.a.top);
            mapped = transformer.b(mapped);
            box.d(bounds, mapped);
            mapped.set(box.a.right, box.a.bottom);
            mapped = transformer.b(mapped);
            box.d(bounds, mapped);
            mapped.set(box.a.left, box.a.bottom);
            box.d(bounds, transformer.b(mapped));
            list.add(new mc.a_2(bounds, box.b));
        }
        return new CallbackHolder(list);
    }

    public List topResults(int limit, mc.b_2 mapper) {
        ArrayList list = new ArrayList<>();
        // Sorts the wrapped list in place by natural ordering, so the holder's own list is
        // reordered. A limit above the size is clamped, and the returned list is a view of the new
        // list.
        Collections.sort((List) delegate);
        for (mc.a_2 box : (List<mc.a_2>) delegate) {
            list.add(mapper.a(box.a, box.b));
        }
        return list.subList(0, Math.min(limit, list.size()));
    }

    public void logWithLevel(int level, String message, List args, boolean serviceSide, boolean clientSide) {
        // level 1 maps to y, 2 to the g, h or f logger, 4 to z and 5 to the u, w or p logger; 3
        // and any other level map to x. serviceSide is tested first, so it overrides clientSide.
        int index = level - 1;
        j3_2 logger;
        if (index == 0) {
            logger = ((j4_2) delegate).a.d().y;
        } else if (index == 1) {
            l3_2 log = ((j4_2) delegate).a.d();
            if (serviceSide) {
                logger = log.g;
            } else if (!clientSide) {
                logger = log.h;
            } else {
                logger = log.f;
            }
        } else if (index == 3) {
            logger = ((j4_2) delegate).a.d().z;
        } else if (index == 4) {
            l3_2 log = ((j4_2) delegate).a.d();
            if (serviceSide) {
                logger = log.u;
            } else if (!clientSide) {
                logger = log.w;
            } else {
                logger = log.p;
            }
        } else {
            logger = ((j4_2) delegate).a.d().x;
        }
        // One to three arguments use the matching overload. With zero or more than three, only the
        // message is logged and the arguments are dropped.
        int size = args.size();
        if (size == 1) {
            logger.d(message, args.get(0));
        } else if (size == 2) {
            logger.e(message, args.get(0), args.get(1));
        } else if (size == 3) {
            logger.f(message, args.get(0), args.get(1), args.get(2));
        } else {
            logger.c(message);
        }
    }

    /**
     * Centers a rectangle on the point. For example, center (10, 20) with width 4 and height 6
     * gives left 8, top 17, right 12, bottom 23.
     */
    public static RectF rectAround(PointF center, float width, float height) {
        float x = center.x;
        float halfWidth = width / 2.0F;
        float y = center.y;
        float halfHeight = height / 2.0F;
        return new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }
}
