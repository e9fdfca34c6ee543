/*
 * Finds the corner points of a code in a binarized image, works out its module size and version,
 * and resamples it into a square module matrix. findFinderPatterns passes the image and any
 * result-point callback from the hints to FinderPatternFinder. assignPatterns stores three of the
 * found patterns in fields and supplies a fourth corner. It then measures module size by
 * cross-checking pixel runs through the three patterns and estimates the version from their
 * spacing. sampleVersion reads the four pattern fields, so it must be called after assignPatterns
 * on the same instance. It warps the image onto a fixed 600 by 600 grid and lets the class for
 * that version pick out the modules.
 */
package com.huawei.hms.scankit.aiscan.harmonycode.detector;

import com.huawei.hms.scankit.aiscan.common.AIScanException;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.DetectorResult;
import com.huawei.hms.scankit.aiscan.common.GridSampler;
import com.huawei.hms.scankit.aiscan.common.PerspectiveTransform;
import com.huawei.hms.scankit.aiscan.common.ResultPoint;
import com.huawei.hms.scankit.aiscan.common.ResultPointCallback;
import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionFive;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionFour;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionOne;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionSix;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionThree;
import com.huawei.hms.scankit.aiscan.harmonycode.version.VersionTwo;

import java.util.Map;

public class Detector {
    /**
     * 各版本采样角点到中心的距离
     */
    private static final int[] ANGLE_RADII = { 210, 236, 264, 244, 270, 280 };

    /**
     * 各版本的模块数
     */
    private static final int[] SYMBOL_SIZES = { 21, 25, 29, 33, 37, 41 };

    /**
     * 二维码矩阵
     */
    private final BitMatrix image;

    /**
     * 第一个角点(正Y中值,负x)
     */
    private FinderPattern firstPattern;

    /**
     * 第二个角点(负Y中值,负x)
     */
    private FinderPattern secondPattern;

    /**
     * 第三个角点(负Y中值,正x)
     */
    private FinderPattern thirdPattern;

    /**
     * 第四个角点(正Y中值,正x)
     */
    private FinderPattern fourthPattern;

    /**
     * 结果点回调
     */
    private ResultPointCallback resultPointCallback;

    public Detector(BitMatrix bitMatrix) {
        image = bitMatrix;
    }

    /**
     * 提取定位符
     *
     * @param hints 参数
     * @return ? FinderPattern[]
     * @throws AIScanException 异常
     */
    public final FinderPattern[] findFinderPatterns(Map hints) throws AIScanException {
        // The hints may be null; then no callback is handed to the finder.
        ResultPointCallback tmpRPCallback = hints == null ? null :
            (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        resultPointCallback = tmpRPCallback;
        FinderPatternFinder finder = new FinderPatternFinder(image, resultPointCallback);
        return finder.find(hints);
    }

    /**
     * 赋值alignment点
     *
     * @param patterns          定位符集合
     * @param alignmentPatterns alignment集合
     * @return ? int
     * @throws AIScanException 异常
     */
    public final int assignPatterns(FinderPattern[] patterns, FinderPattern alignmentPatterns) throws AIScanException {
        // The array must hold at least three entries and only the first three are used. The roles
        // set here hold for every later call: second acts as top-left, third as top-right and
        // first as bottom-left.
        firstPattern = patterns[0];
        secondPattern = patterns[1];
        thirdPattern = patterns[2];
        if (alignmentPatterns == null) {
            // Without a supplied fourth point, the corner is completed as a parallelogram, third
            // minus second plus first: second (100,100), third (300,100) and first (100,300) give
            // (300,300). The 6.0 module size is fixed, not measured.
            float x4 = thirdPattern.getX() - secondPattern.getX() + firstPattern.getX();
            float y4 = thirdPattern.getY() - secondPattern.getY() + firstPattern.getY();
            fourthPattern = new FinderPattern(x4, y4, 6.0F);
        } else {
            fourthPattern = alignmentPatterns;
        }
        // Only the three stored patterns are measured, not the fourth. A size under one pixel
        // stops detection here, before the version is estimated.
        float moduleSize = this.calculateModuleSize(secondPattern, thirdPattern, firstPattern, image);
        if (moduleSize < 1.0F) {
            throw AIScanException.getInstance();
        }
        int version = estimateVersion(secondPattern, thirdPattern, firstPattern, moduleSize);
        // Values that the rounding fallback in estimateVersion produces outside 0 to 7 end in
        // AIScanException.
        if (version >= 0 && version <= 7) {
            return version;
        }
        throw AIScanException.getInstance();
    }

    /**
     * 识别version
     *
     * @param version 版本
     * @return ? DetectorResult
     * @throws AIScanException 异常
     */
    public final DetectorResult sampleVersion(int version) throws AIScanException {
        // version indexes both tables as version - 1, so it has to lie between 1 and 6.
        double radius = (double) ANGLE_RADII[version - 1];
        // The angle is pi/4, so offset is radius / √2: the half-side of a square whose corners lie
        // radius away from the grid centre (300,300). For version 1, radius 210 gives offset ≈
        // 148.49, top ≈ 151.51 and bottom ≈ 448.49. top also serves as the left coordinate and
        // bottom as the right.
        double offset = Math.cos(0.78539816339744828D) * radius;
        float top = (float) (300.0 - offset);
        float bottom = (float) (offset + 300.0);
        ResultPoint srcTopLeft = new ResultPoint(top, top);
        ResultPoint srcTopRight = new ResultPoint(bottom, top);
        ResultPoint srcBottomRight = new ResultPoint(bottom, bottom);
        ResultPoint srcBottomLeft = new ResultPoint(top, bottom);
        // second is tied to the top-left grid corner, third to top-right, first to bottom-left and
        // fourth to bottom-right.
        PerspectiveTransform transform = createTransform(secondPattern, thirdPattern, firstPattern, fourthPattern,
            srcTopLeft, srcTopRight, srcBottomLeft, srcBottomRight);
        // The symbol is first sampled at 600 by 600, centred on (300,300). The version class then
        // reduces that grid to size by size modules and is given 300 as the centre.
        BitMatrix bits = sampleGrid(image, transform, 600);
        int size = SYMBOL_SIZES[version - 1];
        BitMatrix real = new BitMatrix(size, size);
        BitMatrix result;
        switch (version) {
            case 1:
                result = VersionOne.sampleModules(real, bits, size, 300D);
                break;
            case 2:
                result = VersionTwo.sampleModules(real, bits, size, 300D);
                break;
            case 3:
                result = VersionThree.sampleModules(real, bits, size, 300D);
                break;
            case 4:
                result = VersionFour.sampleModules(real, bits, size, 300D);
                break;
            case 5:
                result = VersionFive.sampleModules(real, bits, size, 300D);
                break;
            case 6:
                result = VersionSix.sampleModules(real, bits, size, 300D);
                break;
            default:
                throw AIScanException.getInstance();
        }
        // The points are returned in field order, first to fourth, not in the corner order used
        // for the transform.
        ResultPoint[] resultPoints = new ResultPoint[4];
        resultPoints[0] = firstPattern;
        resultPoints[1] = secondPattern;
        resultPoints[2] = thirdPattern;
        resultPoints[3] = fourthPattern;
        return new DetectorResult(result, resultPoints);
    }

    /**
     * 定矩阵
     *
     * @param p1  p1
     * @param p2  p2
     * @param p3  p3
     * @param p4  p4
     * @param p1T p1T
     * @param p2T p2T
     * @param p3T p3T
     * @param p4T p4T
     * @return ? PerspectiveTransform
     */
    private static PerspectiveTransform createTransform(ResultPoint p1, ResultPoint p2, ResultPoint p3, ResultPoint p4,
                                                        ResultPoint p1T, ResultPoint p2T, ResultPoint p3T, ResultPoint p4T) {
        // The third and fourth arguments of each quadrilateral are swapped, so the corners go in
        // as p1T, p2T, p4T, p3T and p1, p2, p4, p3, walking round each square in turn. The grid
        // points are the first quadrilateral and the image points the second.
        return PerspectiveTransform.quadrilateralToQuadrilateral(p1T.getX(), p1T.getY(), p2T.getX(), p2T.getY(),
            p4T.getX(), p4T.getY(), p3T.getX(), p3T.getY(), p1.getX(),
            p1.getY(), p2.getX(), p2.getY(), p4.getX(), p4.getY(), p3.getX(), p3.getY());
    }

    /**
     * 矩阵采样
     *
     * @param image         image
     * @param transform     transform
     * @param dimensionSize dimensionSize
     * @return ? BitMatrix
     */
    private static BitMatrix sampleGrid(BitMatrix image, PerspectiveTransform transform, int dimensionSize) {
        // The sampled matrix is dimensionSize on each side, so the 600 from sampleVersion gives
        // 600 by 600.
        return GridSampler.getInstance().sampleGrid(image, dimensionSize, dimensionSize, transform, false);
    }

    /**
     * 预算版本
     *
     * @param topLeft       topLeft
     * @param topRight      topRight
     * @param bottomLeft    bottomLeft
     * @param moduleSize    moduleSize
     * @return ? int
     */
    private static int estimateVersion(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft,
                                       float moduleSize) {
        // Centre-to-centre distances divided by module size give the symbol's span in modules,
        // once across and once down; their mean decides the version. For example, spans of 29 and
        // 31 average to 30, which falls in the version 1 window.
        float tltrCentersDimension = ResultPoint.distance(topLeft, topRight) / moduleSize;
        float bLtrCentersDimension = ResultPoint.distance(topLeft, bottomLeft) / moduleSize;
        float dimension = (tltrCentersDimension + bLtrCentersDimension) / 2.0f;
        // Each version has a window 3.0 wide. Values in the gaps between windows fall through to
        // the rounding on the last line.
        if (dimension >= 28.1F && dimension <= 31.1F) {
            return 1;
        }
        if (dimension >= 31.7F && dimension <= 34.7F) {
            return 2;
        }
        if (dimension >= 35.9F && dimension <= 38.9F) {
            return 3;
        }
        if (dimension >= 41.7F && dimension <= 44.7F) {
            return 4;
        }
        if (dimension >= 46.3F && dimension <= 49.3F) {
            return 5;
        }
        // Outside every window the result is round((dimension - 25) / 4): 40 gives round(3.75) =
        // 4, and 35, in the gap after version 2, gives round(2.5) = 3. A span below 23 gives a
        // negative result, which assignPatterns rejects.
        return dimension >= 54.4F && dimension <= 57.4F ? 6 : Math.round((dimension - 25.0F) / 4.0F);
    }

    /**
     * 计算模块大小
     *
     * @param topLeft       topLeft
     * @param topRight      topRight
     * @param bottomLeft    bottomLeft
     * @param image         image
     * @return ? float
     * @throws AIScanException 异常
     */
    public final float calculateModuleSize(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft,
                                           BitMatrix image) throws AIScanException {
        // The mean of six readings, one across and one down through each of the three points. Any
        // reading that throws fails the whole measurement. crossCheckVertical takes y before x,
        // hence the swapped arguments.
        return (this.crossCheckHorizontal((int) topLeft.getX(), (int) topLeft.getY(), image) +
            this.crossCheckHorizontal((int) topRight.getX(), (int) topRight.getY(), image) +
            this.crossCheckHorizontal((int) bottomLeft.getX(), (int) bottomLeft.getY(), image) +
            this.crossCheckVertical((int) topLeft.getY(), (int) topLeft.getX(), image) +
            this.crossCheckVertical((int) topRight.getY(), (int) topRight.getX(), image) +
            this.crossCheckVertical((int) bottomLeft.getY(), (int) bottomLeft.getX(), image)) / 6.0F;
    }

    /**
     * 横向校验
     *
     * @param startX        startX
     * @param startY        startY
     * @param image         image
     * @return ? float
     * @throws AIScanException 异常
     */
    private float crossCheckHorizontal(int startX, int startY, BitMatrix image) throws AIScanException {
        // Counts five runs along row startY. The set run through the start pixel goes into index
        // 2, counted both leftward and rightward. On the left an unset run (1) and a set run (0)
        // follow, and on the right an unset run (3) and a set run (4). If the start pixel is
        // unset, run 2 stays empty and the left unset run starts at the start pixel.
        int maxX = image.getWidth();
        int x = startX;
        int[] stateCount = new int[5];

        int i;
        for (i = 0; i < 5; ++i) {
            stateCount[i] = 0;
        }

        while (x >= 0 && image.get(x, startY)) {
            ++stateCount[2];
            --x;
        }
        // Reaching the left edge during the centre run or the unset run throws, but the outer left
        // set run may run up to the edge.
        if (x >= 0) {
            while (x >= 0 && !image.get(x, startY)) {
                ++stateCount[1];
                --x;
            }
            if (x >= 0) {
                while (x >= 0 && image.get(x, startY)) {
                    ++stateCount[0];
                    --x;
                }
                i = startX + 1;
                while (i < maxX && image.get(i, startY)) {
                    ++stateCount[2];
                    ++i;
                }
                // On the right, reaching the image width during the centre run or the unset run
                // throws, but the outer set run may end at the width.
                if (i == maxX) {
                    throw AIScanException.getInstance();
                } else {
                    while (i < maxX && !image.get(i, startY)) {
                        ++stateCount[3];
                        ++i;
                    }
                    if (i == maxX) {
                        throw AIScanException.getInstance();
                    } else {
                        while (i < maxX && image.get(i, startY)) {
                            ++stateCount[4];
                            ++i;
                        }
                        // The total of the five runs is divided by 6: runs of 2, 2, 6, 2 and 2
                        // give 14 / 6 ≈ 2.33.
                        return (stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4])
                            / 6.0f;
                    }
                }
            } else {
                throw AIScanException.getInstance();
            }
        } else {
            throw AIScanException.getInstance();
        }
    }

    /**
     * 纵向校验
     *
     * @param startY        startY
     * @param centerX       centerX
     * @param image         image
     * @return ? float
     * @throws AIScanException 异常
     */
    private float crossCheckVertical(int startY, int centerX, BitMatrix image) throws AIScanException {
        // Same run counting as crossCheckHorizontal, walking up and down column centerX from
        // startY, with the image height as the far bound.
        int maxY = image.getHeight();
        int y = startY;
        int[] stateCount = new int[5];

        int i;
        for (i = 0; i < 5; ++i) {
            stateCount[i] = 0;
        }

        while (y >= 0 && image.get(centerX, y)) {
            ++stateCount[2];
            --y;
        }
        if (y >= 0) {
            while (y >= 0 && !image.get(centerX, y)) {
                ++stateCount[1];
                --y;
            }
            if (y >= 0) {
                while (y >= 0 && image.get(centerX, y)) {
                    ++stateCount[0];
                    --y;
                }
                i = startY + 1;
                while (i < maxY && image.get(centerX, i)) {
                    ++stateCount[2];
                    ++i;
                }
                if (i == maxY) {
                    throw AIScanException.getInstance();
                } else {
                    while (i < maxY && !image.get(centerX, i)) {
                        ++stateCount[3];
                        ++i;
                    }
                    if (i == maxY) {
                        throw AIScanException.getInstance();
                    } else {
                        while (i < maxY && image.get(centerX, i)) {
                            ++stateCount[4];
                            ++i;
                        }
                        return (stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4])
                            / 6.0f;
                    }
                }
            } else {
                throw AIScanException.getInstance();
            }
        } else {
            throw AIScanException.getInstance();
        }
    }
}
