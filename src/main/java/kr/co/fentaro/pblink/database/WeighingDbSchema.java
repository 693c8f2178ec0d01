/*
 * Holds the table and column name constants that WeighingBaseHelper joins into its CREATE TABLE
 * statements, so code that reads or writes rows shares one spelling of each name. Each table class
 * pairs its NAME with a nested Cols class.
 */
package kr.co.fentaro.pblink.database;

/**
 * 데이터베이스 구조와 관련된 테이블에 대한 클래스
 */
public class WeighingDbSchema
{
    /**
     * 측정정보 테이블 구조
     */
    public static final class WeighingTable
    {
        public static final String NAME = "Weighing";

        /**
         * The _id key column is added by the helper itself; name and memo exist in both tables, so
         * references must go through the right table's Cols.
         */
        public static final class Cols
        {
            public static final String UUID = "uuid";
            public static final String DATE = "date";
            public static final String NAME = "name";
            public static final String MEMO = "memo";
            public static final String BARCODE = "barcode";
            public static final String WEIGHT = "weight";
        }
    }

    /**
     * 제품 정보 테이블 구조
     */
    public static  final class ProductTable
    {
        public static final String NAME = "Product";

        public static final class Cols
        {
            public static final String PRODUCT_NO = "product_no";
            public static final String NAME = "name";
            public static final String MIN_WEIGHT = "min_weight";
            public static final String MAX_WEIGHT = "max_weight";
            public static final String MEMO = "memo";
        }
    }
}
